/*
 * Holds relative endpoint paths, one per server operation, all sharing the same service prefix and
 * V1 suffix. The paths have no scheme, host or leading slash, so a base address must be joined to
 * them before a request can be made.
 */
package com.renlelio.SecureCredential.http.bean;

public class HttpRequestAddress {
	/**
	 * The fields are public static but not final, so any code can reassign a path while the
	 * program runs.
	 */
	public static String SECURITYPOLICYSYN ="mapi/authcenter-service/api/checkCaSdkStatus/V1";
	public static String APPLYAPPCERT ="mapi/authcenter-service/api/applyAppCaFile/V1";
	/**
	 * The UPDATEPINSTATUS name points at the updateCaFile path.
	 */
	public static String UPDATEPINSTATUS ="mapi/authcenter-service/api/updateCaFile/V1";
	public static String UPDATECERT ="mapi/authcenter-service/api/updateCert/V1";
	public static String ERASECERT ="mapi/authcenter-service/api/eraseCert/V1";
	public static String GETPARTPUBLICKEY ="mapi/authcenter-service/api/getPartPublicKey/V1";
	public static String GETPARTSIGN ="mapi/authcenter-service/api/getPartSign/V1";
	public static String GETPARTDECRYPT ="mapi/authcenter-service/api/getPartDecrypt/V1";
	public static String CHANGEPIN ="mapi/authcenter-service/api/changePin/V1";
	public static String DIGITALENVELOPEANALYSIS ="mapi/authcenter-service/api/digitalEnvelopeAnalysis/V1";
	public static String POSTLOG ="mapi/authcenter-service/api/postLog/V1";
	public static String SYNCERTRECORD ="mapi/authcenter-service/api/synCertRecord/V1";
	public static String SYNCERTINFO ="mapi/authcenter-service/api/synCertInfo/V1";
}
