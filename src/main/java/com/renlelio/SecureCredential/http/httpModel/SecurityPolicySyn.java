/*
 * Status request naming an app, a device serial number and a cipher equipment, plus reset,
 * deviceType and packageName. Every value, reset included, is a String, so flags travel as text.
 * The reply's containInfocertList comes back as ContainInfocert entries.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of checkCaSdkStatus (HttpRequestAddress.SECURITYPOLICYSYN).
 */
public class SecurityPolicySyn extends RequestHead {

	private String appId;
	private String serialNumber;
	private String cipherEquipmentId;
	private String reset;
	private String deviceType;
	private String packageName;

	public SecurityPolicySyn(String requestTime, String sid, String testFlag, String appId,
			String serialNumber, String cipherEquipmentId, String reset, String deviceType,
			String packageName) {
		super(requestTime, sid, testFlag);
		this.appId = appId;
		this.serialNumber = serialNumber;
		this.cipherEquipmentId = cipherEquipmentId;
		this.reset = reset;
		this.deviceType = deviceType;
		this.packageName = packageName;
	}
}
