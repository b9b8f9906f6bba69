/*
 * Binds one symmetric algorithm id to a CryptoComponent; encrypt and decrypt pass that id, the key
 * text and the data to SymEncrypt and SymDecrypt and return the component's result as is.
 */
package com.renlelio.SecureCredential.algorithm;

import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;

/**
 * Symmetric encryption (201 AES, 202 SM4, 203 DES) with a key given as text.
 */
public class SymAlgorithm {

	private final int algorithm;
	private final CryptoComponent core;

	SymAlgorithm(int algorithm, CryptoComponent core) {
		this.algorithm = algorithm;
		this.core = core;
	}

	public byte[] encrypt(String keyName, byte[] data) {
		return core.SymEncrypt(algorithm, keyName, data);
	}

	public byte[] decrypt(String keyName, byte[] data) {
		return core.SymDecrypt(algorithm, keyName, data);
	}
}
