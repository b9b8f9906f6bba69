/*
 * Binds one digest algorithm id to a CryptoComponent; hash passes the data and that id to GetHash
 * and returns the result unchanged.
 */
package com.renlelio.SecureCredential.algorithm;

import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;

/**
 * Digests (301 SM3, 302 SHA-1).
 */
public class DigestAlgorithm {

	private final int algorithm;
	private final CryptoComponent core;

	DigestAlgorithm(int algorithm, CryptoComponent core) {
		this.algorithm = algorithm;
		this.core = core;
	}

	public byte[] hash(byte[] data) {
		return core.GetHash(algorithm, data);
	}
}
