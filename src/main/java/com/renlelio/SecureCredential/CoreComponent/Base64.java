/*
 * Thin pass-through to android.util.Base64: each method hands its input and the caller's flag bits
 * to the platform codec and returns exactly what that call returns.
 */
package com.renlelio.SecureCredential.CoreComponent;

/**
 * Base64 for the SDK; hands on to android.util.Base64 with the same flags (2 = NO_WRAP).
 */
public class Base64 {

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}
}
