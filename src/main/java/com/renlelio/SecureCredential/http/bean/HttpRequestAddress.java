package com.renlelio.SecureCredential.http.bean;

/**
 * Relative paths with no leading slash. The fields are not final, so they can be reassigned at
 * runtime.
 */
public class HttpRequestAddress {
	public static String SECURITYPOLICYSYN ="mapi/authcenter-service/api/checkCaSdkStatus/V1";
	public static String APPLYAPPCERT ="mapi/authcenter-service/api/applyAppCaFile/V1";
	public static String UPDATEPINSTATUS ="mapi/authcenter-service/api/updateCaFile/V1";
}
