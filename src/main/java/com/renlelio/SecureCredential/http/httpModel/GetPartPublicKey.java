/*
 * Request naming a container, its PIN, a cipher equipment and a serialNumber. The constructor
 * order, containerId then pin then cipherEquipmentId, differs from GetPartSign's, so check it when
 * calling.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.GETPARTPUBLICKEY.
 */
public class GetPartPublicKey extends RequestHead {

	private String containerId;
	private String pin;
	private String cipherEquipmentId;
	private String serialNumber;

	public GetPartPublicKey(String requestTime, String sid, String testFlag, String containerId,
			String pin, String cipherEquipmentId, String serialNumber) {
		super(requestTime, sid, testFlag);
		this.containerId = containerId;
		this.pin = pin;
		this.cipherEquipmentId = cipherEquipmentId;
		this.serialNumber = serialNumber;
	}
}
