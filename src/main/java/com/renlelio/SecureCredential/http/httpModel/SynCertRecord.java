/*
 * Request recording one operation on a container's certificate. Besides the app, device and
 * container identity it carries operation, operationTime and certSN, all as text, so the caller
 * chooses the time format.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.SYNCERTRECORD.
 */
public class SynCertRecord extends RequestHead {

	private String appId;
	private String serialNumber;
	private String cipherEquipmentId;
	private String devSysLevel;
	private String devFactoryName;
	private String devFactoryModels;
	private String containerId;
	private String operation;
	private String operationTime;
	private String certSN;

	/**
	 * Thirteen positional Strings: operation precedes operationTime and certSN comes last, unlike
	 * SynCertInfo, where certSN follows containerId directly.
	 */
	public SynCertRecord(String requestTime, String sid, String testFlag, String appId,
			String serialNumber, String cipherEquipmentId, String devSysLevel, String devFactoryName,
			String devFactoryModels, String containerId, String operation, String operationTime,
			String certSN) {
		super(requestTime, sid, testFlag);
		this.appId = appId;
		this.serialNumber = serialNumber;
		this.cipherEquipmentId = cipherEquipmentId;
		this.devSysLevel = devSysLevel;
		this.devFactoryName = devFactoryName;
		this.devFactoryModels = devFactoryModels;
		this.containerId = containerId;
		this.operation = operation;
		this.operationTime = operationTime;
		this.certSN = certSN;
	}
}
