/*
 * Encrypts a string with SM4 through the component returned by CryptographicFactory.getComponent()
 * and returns the ciphertext as Base64 text. The key is whatever the caller passes in.
 */
package com.renlelio.SecureCredential.util;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptographicFactory;
import com.renlelio.SecureCredential.bean.AlgorithmConstant;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts the fields of the risk log before they are posted.
 */
public class EncryptionUtil {

	/**
	 * The SM4 key of the risk-log fields, shared with the server.
	 */
	public static String secretKey = "SecureCredential";

	/**
	 * SM4 of text through the core, Base64 (NO_WRAP) out; null when the core refuses.
	 */
	public static String symmAlgorithmSYMSM4(Context context, String key, String text) {
		// The text is encoded as UTF-8 and context is never used. A null text throws
		// NullPointerException before the core is reached.
		byte[] cipher = CryptographicFactory.getComponent().SymEncrypt(AlgorithmConstant.SYM_SM4, key,
				text.getBytes(StandardCharsets.UTF_8));
		// A null from the core is passed straight through, so callers must test for null, not for
		// an empty string.
		return cipher == null ? null : Base64.encodeToString(cipher, 2);
	}
}
