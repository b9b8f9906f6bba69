/*
 * Holds one asymmetric algorithm id and a CryptoComponent, and turns each call into the matching
 * component call with the id passed along. Encryption and verification work with a public key the
 * caller supplies; decryption and signing name a container and its PIN.
 */
package com.renlelio.SecureCredential.algorithm;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;

/**
 * Public-key operations (101 RSA, 103 SM2). Private-key operations use the keys of the container
 * keyName, opened with pin.
 */
public class AsymAlgorithm {

	private final int algorithm;
	private final CryptoComponent core;

	AsymAlgorithm(int algorithm, CryptoComponent core) {
		this.algorithm = algorithm;
		this.core = core;
	}

	/**
	 * pubKey is the Base64 text of the public key, as analysisCert gives it.
	 */
	public byte[] encrypt(byte[] pubKey, byte[] data) {
		// The key text is Base64-decoded with flag 2 before the component sees it.
		return core.ExtPubKeyEncrypt(algorithm, Base64.decode(pubKey, 2), data);
	}

	public byte[] decrypt(String keyName, byte[] data, String pin, String appId) {
		return core.DecryptData(algorithm, keyName, data, pin);
	}

	public byte[] sign(String keyName, byte[] data, String pin, String appId) {
		return core.SignData(algorithm, data, keyName, pin);
	}

	public int verify(byte[] pubKey, byte[] data, byte[] signature) {
		return core.VerifySigData(algorithm, data, pubKey, signature);
	}
}
