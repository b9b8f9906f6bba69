package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.GETPARTDECRYPT.
 */
public class GetPartDecrypt {

	private String requestTime;
	private String sid;
	private String testFlag;
	private String cipherEquipmentId;
	private String containerId;
	private String pin;
	private String t1;

	public GetPartDecrypt(String requestTime, String sid, String testFlag,
			String cipherEquipmentId, String containerId, String pin, String t1) {
		this.requestTime = requestTime;
		this.sid = sid;
		this.testFlag = testFlag;
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.pin = pin;
		this.t1 = t1;
	}
}
