/*
 * Has setters but no getters: Gson reads its fields directly when a PostLog carrying a list of
 * these is posted. Every value, frequency included, is a String.
 */
package com.renlelio.SecureCredential.http.base;

/**
 * One risk type in a PostLog request; the field names are the JSON keys.
 */
public class Risk {

	private String riskType;
	private String appId;
	private String cipherEquipmentId;
	private String serialNumber;
	private String frequency;

	public void setRiskType(String riskType) {
		this.riskType = riskType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCipherEquipmentId(String cipherEquipmentId) {
		this.cipherEquipmentId = cipherEquipmentId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
}
