/*
 * Request for one container and cipher equipment that carries the PIN with q1 and e; those short
 * field names become the JSON keys exactly as written.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.GETPARTSIGN.
 */
public class GetPartSign extends RequestHead {

	private String containerId;
	private String cipherEquipmentId;
	private String pin;
	private String q1;
	private String e;

	public GetPartSign(String requestTime, String sid, String testFlag, String containerId,
			String cipherEquipmentId, String pin, String q1, String e) {
		super(requestTime, sid, testFlag);
		this.containerId = containerId;
		this.cipherEquipmentId = cipherEquipmentId;
		this.pin = pin;
		this.q1 = q1;
		this.e = e;
	}
}
