/*
 * Request carrying a password and a certSN for a container of one app and cipher equipment. The
 * password is written into the request JSON like any other field.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of updateCaFile (HttpRequestAddress.UPDATEPINSTATUS).
 */
public class UpdateCertStatus extends RequestHead {

	private String appId;
	private String cipherEquipmentId;
	private String containerId;
	private String password;
	private String certSN;

	public UpdateCertStatus(String requestTime, String sid, String testFlag, String appId,
			String cipherEquipmentId, String containerId, String password, String certSN) {
		super(requestTime, sid, testFlag);
		this.appId = appId;
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.password = password;
		this.certSN = certSN;
	}
}
