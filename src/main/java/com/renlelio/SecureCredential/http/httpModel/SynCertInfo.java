/*
 * Request reporting a container's certificates to the server. It carries the app, serial number
 * and cipher equipment, the device's system level, maker and model, then the certificate serial,
 * the signing and encryption algorithms and both certificates, all as Strings.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.SYNCERTINFO.
 */
public class SynCertInfo extends RequestHead {

	private String appId;
	private String serialNumber;
	private String cipherEquipmentId;
	private String devSysLevel;
	private String devFactoryName;
	private String devFactoryModels;
	private String containerId;
	private String certSN;
	private String sigAlgorithm;
	private String encAlgorithm;
	private String signCert;
	private String encryptCert;
	private String reserve1;

	/**
	 * Sixteen positional String parameters. sigAlgorithm and encAlgorithm sit side by side, as do
	 * signCert and encryptCert, so swapping either pair compiles and sends wrong data.
	 */
	public SynCertInfo(String requestTime, String sid, String testFlag, String appId,
			String serialNumber, String cipherEquipmentId, String devSysLevel, String devFactoryName,
			String devFactoryModels, String containerId, String certSN, String sigAlgorithm,
			String encAlgorithm, String signCert, String encryptCert, String reserve1) {
		super(requestTime, sid, testFlag);
		this.appId = appId;
		this.serialNumber = serialNumber;
		this.cipherEquipmentId = cipherEquipmentId;
		this.devSysLevel = devSysLevel;
		this.devFactoryName = devFactoryName;
		this.devFactoryModels = devFactoryModels;
		this.containerId = containerId;
		this.certSN = certSN;
		this.sigAlgorithm = sigAlgorithm;
		this.encAlgorithm = encAlgorithm;
		this.signCert = signCert;
		this.encryptCert = encryptCert;
		this.reserve1 = reserve1;
	}
}
