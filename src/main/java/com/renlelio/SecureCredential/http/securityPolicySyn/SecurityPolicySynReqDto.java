/*
 * Request payload for the security-policy sync call. It extends ReqBaseDto with five string
 * fields, each with a plain getter and setter. Gson serializes an instance in TestJson using field
 * names, including the inherited ones, so renaming a field changes its JSON key.
 */
package com.renlelio.SecureCredential.http.securityPolicySyn;

import com.renlelio.SecureCredential.http.base.ReqBaseDto;

public class SecurityPolicySynReqDto extends ReqBaseDto {

	private String containerId;
	private String cipherEquipmentID;
	private String serialNumber;
	private String signQ1;
	private String signE;
	public String getContainerId() {
		return this.containerId;
	}
	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}
	public String getCipherEquipmentID() {
		return this.cipherEquipmentID;
	}
	public void setCipherEquipmentID(String cipherEquipmentID) {
		this.cipherEquipmentID = cipherEquipmentID;
	}
	public String getSerialNumber() {
		return this.serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getSignQ1() {
		return this.signQ1;
	}
	public void setSignQ1(String signQ1) {
		this.signQ1 = signQ1;
	}
	public String getSignE() {
		return this.signE;
	}
	public void setSignE(String signE) {
		this.signE = signE;
	}
	
	
}
