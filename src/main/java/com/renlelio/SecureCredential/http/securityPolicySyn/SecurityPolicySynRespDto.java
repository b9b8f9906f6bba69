/*
 * Response payload for the security-policy sync call. It extends ReqBaseDto's counterpart,
 * ResBaseDto, with nine string fields: status values for the container and the certificate, a
 * modify flag, old and new PIN values, and three signature-part values. Every field is a String
 * with a plain getter and setter and no validation, so statuses and flags keep whatever text the
 * server sends.
 */
package com.renlelio.SecureCredential.http.securityPolicySyn;

import com.renlelio.SecureCredential.http.base.ResBaseDto;

public class SecurityPolicySynRespDto extends ResBaseDto {


	private String containIdStatus;
	private String cipherEquipmentID;
	private String certStatus;
	/**
	 * A String, not a boolean, so callers must compare its text.
	 */
	private String isModify;
	private String oldPin;
	private String newPin;
	private String signS2;
	private String signS3;
	private String signR;
	public String getSignS2() {
		return this.signS2;
	}
	public void setSignS2(String signS2) {
		this.signS2 = signS2;
	}
	public String getSignS3() {
		return this.signS3;
	}
	public void setSignS3(String signS3) {
		this.signS3 = signS3;
	}
	public String getSignR() {
		return this.signR;
	}
	public void setSignR(String signR) {
		this.signR = signR;
	}
	public String getContainIdStatus() {
		return this.containIdStatus;
	}
	public void setContainIdStatus(String containIdStatus) {
		this.containIdStatus = containIdStatus;
	}
	public String getCipherEquipmentID() {
		return this.cipherEquipmentID;
	}
	public void setCipherEquipmentID(String cipherEquipmentID) {
		this.cipherEquipmentID = cipherEquipmentID;
	}
	public String getCertStatus() {
		return this.certStatus;
	}
	public void setCertStatus(String certStatus) {
		this.certStatus = certStatus;
	}
	public String getIsModify() {
		return this.isModify;
	}
	public void setIsModify(String isModify) {
		this.isModify = isModify;
	}
	public String getOldPin() {
		return this.oldPin;
	}
	public void setOldPin(String oldPin) {
		this.oldPin = oldPin;
	}
	public String getNewPin() {
		return this.newPin;
	}
	public void setNewPin(String newPin) {
		this.newPin = newPin;
	}


	
}
