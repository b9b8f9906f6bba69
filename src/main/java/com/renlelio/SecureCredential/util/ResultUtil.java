package com.renlelio.SecureCredential.util;

import com.renlelio.SecureCredential.net.CertHttpClient;
import com.renlelio.SecureCredential.utils.ErrorCodeConversion;

/**
 * Turns the result codes of the core, the server and the transport into SDKErrorCode values.
 */
public class ResultUtil {

	/**
	 * Core codes: 0 success, 1 failure, 2 bad parameter, 3 not initialised, 4 wrong PIN,
	 * 5 PIN locked, 6 no such container, 7 bad signature, 8 decryption failed,
	 * 9 algorithm not supported, 10 app not verified, 11 wrong PUK.
	 */
	public static int CoreComponentResultCheck(int code) {
		switch (code) {
		case 0:
			return 0;
		case 2:
			return -3;
		case 3:
			return -22;
		case 4:
			return -13;
		case 5:
			return -50;
		case 6:
			return -51;
		case 7:
			return -32;
		case 8:
			return -42;
		case 9:
			return -52;
		case 10:
			return -27;
		case 11:
			return -37;
		default:
			return -1;
		}
	}

	/**
	 * A server business code, "000000" read as 0, to the SDK code.
	 */
	public static int businessCheck(int code) {
		return Integer.parseInt(ErrorCodeConversion.forInterface(String.valueOf(code)));
	}

	/**
	 * A CertHttpClient error code to the SDK code.
	 */
	public static int NetResultCheck(int code) {
		switch (code) {
		case 0:
			return 0;
		case CertHttpClient.ERROR_TIMEOUT:
			return -25;
		case CertHttpClient.ERROR_HTTP:
			return -26;
		case CertHttpClient.ERROR_REPLY:
			return -2;
		default:
			return -1;
		}
	}
}
