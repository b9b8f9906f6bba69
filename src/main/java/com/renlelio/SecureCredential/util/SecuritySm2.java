/*
 * Wraps a bare 64-byte SM2 public key in a fixed DER header so that standard key parsers can read
 * it.
 */
package com.renlelio.SecureCredential.util;

public class SecuritySm2 {

	private static final byte[] SM2_PREFIX = {0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2a, (byte) 0x86,
			0x48, (byte) 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a,
			(byte) 0x81, 0x1c, (byte) 0xcf, 0x55, 0x01, (byte) 0x82, 0x2d, 0x03, 0x42, 0x00, 0x04};

	/**
	 * Puts the 27-byte DER header in front of a 64-byte raw SM2 public key X||Y, giving the 91-byte
	 * SubjectPublicKeyInfo. Null, or any length but 64, gives null.
	 */
	public static byte[] sm2PubKeyDerEncode(byte[] raw64) {
		// Any other length, 65 for example, returns null rather than throwing, so callers must
		// check the result.
		if (raw64 == null || raw64.length != 64) {
			return null;
		}
		// 27 + 64 = 91 bytes: the header goes at offset 0 and the key starts at offset 27.
		byte[] out = new byte[SM2_PREFIX.length + raw64.length];
		System.arraycopy(SM2_PREFIX, 0, out, 0, SM2_PREFIX.length);
		System.arraycopy(raw64, 0, out, SM2_PREFIX.length, raw64.length);
		return out;
	}
}
