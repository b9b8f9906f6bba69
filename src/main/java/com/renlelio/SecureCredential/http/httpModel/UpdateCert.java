/*
 * Request for one container of an app on a cipher equipment. It sends the container's publicKey, a
 * certSN and the algorithm, all as Strings; the constructor takes publicKey before certSN.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of updateCert (HttpRequestAddress.UPDATECERT).
 */
public class UpdateCert extends RequestHead {

	private String appId;
	private String serialNumber;
	private String cipherEquipmentId;
	private String containerId;
	private String publicKey;
	private String certSN;
	private String algorithm;

	public UpdateCert(String requestTime, String sid, String testFlag, String appId,
			String serialNumber, String cipherEquipmentId, String containerId, String publicKey,
			String certSN, String algorithm) {
		super(requestTime, sid, testFlag);
		this.appId = appId;
		this.serialNumber = serialNumber;
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.publicKey = publicKey;
		this.certSN = certSN;
		this.algorithm = algorithm;
	}
}
