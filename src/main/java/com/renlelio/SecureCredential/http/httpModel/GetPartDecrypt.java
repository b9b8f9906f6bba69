/*
 * Request sending a container's PIN with t1 for one cipher equipment; all values are Strings, so
 * t1 goes out in whatever text form the caller built.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.GETPARTDECRYPT.
 */
public class GetPartDecrypt extends RequestHead {

	private String cipherEquipmentId;
	private String containerId;
	private String pin;
	private String t1;

	public GetPartDecrypt(String requestTime, String sid, String testFlag,
			String cipherEquipmentId, String containerId, String pin, String t1) {
		super(requestTime, sid, testFlag);
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.pin = pin;
		this.t1 = t1;
	}
}
