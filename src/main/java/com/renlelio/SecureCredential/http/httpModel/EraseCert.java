/*
 * Besides the RequestHead values it carries only cipherEquipmentId, naming no app or container.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.ERASECERT.
 */
public class EraseCert extends RequestHead {

	private String cipherEquipmentId;

	public EraseCert(String requestTime, String sid, String testFlag, String cipherEquipmentId) {
		super(requestTime, sid, testFlag);
		this.cipherEquipmentId = cipherEquipmentId;
	}
}
