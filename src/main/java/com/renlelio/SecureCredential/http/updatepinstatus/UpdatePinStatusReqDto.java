/*
 * Request payload that extends ReqBaseDto with a container id and a cipher equipment id, the same
 * two identifiers SecurityPolicySynReqDto carries, each with a plain getter and setter.
 */
package com.renlelio.SecureCredential.http.updatepinstatus;

import com.renlelio.SecureCredential.http.base.ReqBaseDto;

public class UpdatePinStatusReqDto extends ReqBaseDto {


	private String containerId;
	private String cipherEquipmentID;
	public String getContainerId() {
		return this.containerId;
	}

	public String getCipherEquipmentID() {
		return this.cipherEquipmentID;
	}

	public void setCipherEquipmentID(String cipherEquipmentID) {
		this.cipherEquipmentID = cipherEquipmentID;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	
	
	
}
