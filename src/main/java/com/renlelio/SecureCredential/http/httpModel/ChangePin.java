package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.CHANGEPIN.
 */
public class ChangePin {

	private String requestTime;
	private String sid;
	private String testFlag;
	private String cipherEquipmentId;
	private String containerId;
	private String newPin;
	private String oldPin;

	public ChangePin(String requestTime, String sid, String testFlag, String cipherEquipmentId,
			String containerId, String newPin, String oldPin) {
		this.requestTime = requestTime;
		this.sid = sid;
		this.testFlag = testFlag;
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.newPin = newPin;
		this.oldPin = oldPin;
	}
}
