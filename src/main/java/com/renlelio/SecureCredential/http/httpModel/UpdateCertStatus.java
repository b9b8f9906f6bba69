package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of updateCaFile (HttpRequestAddress.UPDATEPINSTATUS).
 */
public class UpdateCertStatus {

	private String requestTime;
	private String sid;
	private String testFlag;
	private String appId;
	private String cipherEquipmentId;
	private String containerId;
	private String password;
	private String certSN;

	public UpdateCertStatus(String requestTime, String sid, String testFlag, String appId,
			String cipherEquipmentId, String containerId, String password, String certSN) {
		this.requestTime = requestTime;
		this.sid = sid;
		this.testFlag = testFlag;
		this.appId = appId;
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.password = password;
		this.certSN = certSN;
	}
}
