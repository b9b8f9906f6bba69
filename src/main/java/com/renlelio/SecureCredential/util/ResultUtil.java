/*
 * Three mappings from outside result codes to SDKErrorCode values. The core and transport mappings
 * collapse every unlisted code to SDKErrorCode.ERROR, so a code with no case is reported as a
 * generic failure. The server mapping delegates to ErrorCodeConversion and parses its answer.
 */
package com.renlelio.SecureCredential.util;

import com.renlelio.SecureCredential.bean.SDKErrorCode;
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
		// Code 1 (general failure) has no case of its own and falls to default, as does any code
		// outside 0–11.
		switch (code) {
		case 0:
			return SDKErrorCode.SUCCESS;
		case 2:
			return SDKErrorCode.PARAM_ERROR;
		case 3:
			return SDKErrorCode.INIT_ERROR;
		case 4:
			return SDKErrorCode.PIN_ERROR;
		case 5:
			return SDKErrorCode.PIN_LOCK;
		case 6:
			return SDKErrorCode.PIN_NOT_EXIST;
		case 7:
			return SDKErrorCode.SIG_VERIFY_ERR;
		case 8:
			return SDKErrorCode.DECRYPTION_ERROR;
		case 9:
			return SDKErrorCode.ALGORITHM_ERROR;
		case 10:
			return SDKErrorCode.SELF_VERIFY_FAIL_ERR;
		case 11:
			return SDKErrorCode.UNLOCK_PIN_FAIL;
		default:
			return SDKErrorCode.ERROR;
		}
	}

	/**
	 * A server business code, "000000" read as 0, to the SDK code.
	 */
	public static int businessCheck(int code) {
		// The int is turned into a string for the conversion, and the answer is parsed back; a
		// non-numeric answer throws NumberFormatException. Leading zeros are already gone:
		// "000001" arrives here as 1, so the conversion sees "1".
		return Integer.parseInt(ErrorCodeConversion.forInterface(String.valueOf(code)));
	}

	/**
	 * A CertHttpClient error code to the SDK code.
	 */
	public static int NetResultCheck(int code) {
		// The case labels need compile-time constants, so the CertHttpClient codes must stay
		// static final. ERROR_HTTP maps to SERVER_BUSY_ERR and ERROR_REPLY to EXCEPTION.
		switch (code) {
		case 0:
			return SDKErrorCode.SUCCESS;
		case CertHttpClient.ERROR_TIMEOUT:
			return SDKErrorCode.NET_TIMEOUT;
		case CertHttpClient.ERROR_HTTP:
			return SDKErrorCode.SERVER_BUSY_ERR;
		case CertHttpClient.ERROR_REPLY:
			return SDKErrorCode.EXCEPTION;
		default:
			return SDKErrorCode.ERROR;
		}
	}
}
