/*
 * Converts between hex text and bytes for APDU exchanges, and maps a card response's status word
 * to 0 for success or -1 for anything else. hexToBytes feeds getErrorCode, which reads the
 * second-to-last byte. The other helpers format lengths and hex text used when commands are built.
 */
package com.renlelio.base.se;

public class ApduUtil {

	/**
	 * Each pair of characters becomes one byte. Digits subtract '0', and letters, after
	 * upper-casing, subtract a further 7, so "9A" gives 9*16+10 = 0x9A. An odd trailing character
	 * is dropped. If a double quote appears after the first character, only the text between it
	 * and the final character is converted.
	 */
	public static byte[] hexToBytes(String hexString) {
		hexString = hexString.toUpperCase();
		int w = hexString.indexOf('\"');
		if (w > 0) {
			hexString = hexString.substring(w + 1, hexString.length() - 1);
		}
		byte[] responseData = new byte[hexString.length() / 2];

		for (int i = 0; i < responseData.length; i++) {
			char a = hexString.charAt(i * 2);
			char b = hexString.charAt(i * 2 + 1);
			byte byteA = (byte) (a - '0');
			if (byteA > 9)
				byteA = (byte) (byteA - 7);
			byte byteB = (byte) (b - '0');
			if (byteB > 9)
				byteB = (byte) (byteB - 7);
			responseData[i] = (byte) ((byteA) * 16 + (byteB));
		}
		return responseData;
	}

	/**
	 * Starts at index len, not 0, and runs to the end of the array. Adding 0x100 before formatting
	 * and then dropping the first digit keeps a leading zero, so 0x0A becomes "10a" and then "0a".
	 */
	public static String bytesToHex(byte[] bytes, int len) {
		String dat = "";

		for (int i = len; i < bytes.length; i++) {
			int target = (bytes[i] & 0xff) + 0x100;
			dat += Integer.toString(target, 16).substring(1);
		}
		return dat;
	}

	public static String bytesToHexRange(byte[] bytes, int start, int len) {
		String dat = "";

		for (int i = start; i < start + len; i++) {
			int target = (bytes[i] & 0xff) + 0x100;
			dat += Integer.toString(target, 16).substring(1);
		}
		return dat;
	}

	/**
	 * Any pair that fails to parse is logged and left as 0. If UTF-8 decoding fails, the original
	 * hex text is returned unchanged.
	 */
	public static String hexToString(String src) {
		byte[] baKeyword = new byte[src.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				baKeyword[i] = (byte) (0xff & Integer.parseInt(
						src.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		try {
			src = new String(baKeyword, "utf-8");// 使用带编码参数的String方法
		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}

	/**
	 * Returns lower-case hex padded to two digits for 0 to 15, so 5 gives "05". Values above 255
	 * give more than two digits.
	 */
	public static String intToHex2(int i) {
		if (i > 15) {
			return Integer.toHexString(i);
		} else {
			return "0" + Integer.toHexString(i);
		}
	}

	public static String reverseString(String org) {
		String result = "";
		for (int i = org.length() - 1; i > -1; i--) {
			result += String.valueOf(org.charAt(i));
		}
		return result;
	}

	public static boolean isEmpty(String value) {
		if (null == value || value.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Any response whose second-to-last byte is 0x90 (signed -112) counts as success, whatever
	 * comes before it. Other codes are compared against the whole string, so only a bare
	 * four-digit status gets a specific log line. Every failure returns -1. The response must hold
	 * at least two bytes.
	 */
	public static int getErrorCode(String errCode) {
		byte[] err = hexToBytes(errCode);
		if (err[err.length - 2] == -112) {//0x90
			return 0;
		} else if (errCode.equalsIgnoreCase("6908")) {
			LogHelper.d("GetErrorCode", "6908,应用被锁定");
			return -1;
		} else if (errCode.equalsIgnoreCase("6909")) {
			LogHelper.d("GetErrorCode", "6909,应用状态不满足");
			return -1;
		
		} else if (errCode.equalsIgnoreCase("6700")) {
			LogHelper.d("GetErrorCode", "6700,指令长度有误");
			return -1;
		} else if (errCode.equalsIgnoreCase("6985")) {
			LogHelper.d("GetErrorCode", "6985,使用条件不满足");
			return -1;
		} else if (errCode.equalsIgnoreCase("6A82")) {
			LogHelper.d("GetErrorCode", "6A82,未找到相应文件");
			return -1;
		} else if (errCode.equalsIgnoreCase("6982")) {
			LogHelper.d("GetErrorCode", "6982,应用安全状态不满足");
			return -1;
		} else if (errCode.equalsIgnoreCase("63C2")) {
			LogHelper.d("GetErrorCode", "6C02,pin码剩余尝试次数还剩两次");
			return -1;
		} else if (errCode.equalsIgnoreCase("63C1")) {
			LogHelper.d("GetErrorCode", "6C01,pin码剩余尝试次数还剩一次");
			return -1;
		} else if (errCode.equalsIgnoreCase("63C0")) {
			LogHelper.d("GetErrorCode", "6C00,pin码剩余尝试次数还剩0次，应用被锁");
			return -1;
		} else if (errCode.equalsIgnoreCase("6A80")) {
			LogHelper.d("GetErrorCode", "6A80,数据错误");
			return -1;
		} else {
			LogHelper.d("GetErrorCode", errCode + ",未知错误");
			return -1;
		}
	}
}
