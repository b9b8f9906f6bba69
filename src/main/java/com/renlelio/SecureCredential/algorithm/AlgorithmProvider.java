/*
 * Builds a fresh algorithm object on every call. The object binds the requested algorithm id to
 * the crypto component that CryptographicFactory.getComponent returns at that moment, and forwards
 * each operation to that component together with the id.
 */
package com.renlelio.SecureCredential.algorithm;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.CryptographicFactory;

/**
 * Hands out the algorithm objects for an algorithm id of bean.AlgorithmConstant, each running on
 * the core that CryptographicFactory gives.
 */
public class AlgorithmProvider {

	public static SymAlgorithm symmetric(int algorithm, Context context) {
		return new SymAlgorithm(algorithm, CryptographicFactory.getComponent());
	}

	public static AsymAlgorithm asymmetric(int algorithm, Context context) {
		return new AsymAlgorithm(algorithm, CryptographicFactory.getComponent());
	}

	public static DigestAlgorithm digest(int algorithm, Context context) {
		return new DigestAlgorithm(algorithm, CryptographicFactory.getComponent());
	}
}
