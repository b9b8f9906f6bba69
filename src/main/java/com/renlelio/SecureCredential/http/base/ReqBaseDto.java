/*
 * Bean carrying one actionCode string, which subclasses inherit together with its getter and
 * setter.
 */
package com.renlelio.SecureCredential.http.base;

/**
 * Base of the request DTOs.
 */
public class ReqBaseDto {

	private String actionCode;

	public String getActionCode() {
		return actionCode;
	}

	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}
}
