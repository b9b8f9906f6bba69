/*
 * Request carrying both the new and the old PIN for one container on one cipher equipment. The
 * constructor takes newPin before oldPin, so pass them in that order.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.CHANGEPIN.
 */
public class ChangePin extends RequestHead {

	private String cipherEquipmentId;
	private String containerId;
	private String newPin;
	private String oldPin;

	public ChangePin(String requestTime, String sid, String testFlag, String cipherEquipmentId,
			String containerId, String newPin, String oldPin) {
		super(requestTime, sid, testFlag);
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.newPin = newPin;
		this.oldPin = oldPin;
	}
}
