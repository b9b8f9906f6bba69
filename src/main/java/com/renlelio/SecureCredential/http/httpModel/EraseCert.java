package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.ERASECERT.
 */
public class EraseCert {

	private String requestTime;
	private String sid;
	private String testFlag;
	private String cipherEquipmentId;

	public EraseCert(String requestTime, String sid, String testFlag, String cipherEquipmentId) {
		this.requestTime = requestTime;
		this.sid = sid;
		this.testFlag = testFlag;
		this.cipherEquipmentId = cipherEquipmentId;
	}
}
