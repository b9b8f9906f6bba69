/*
 * Holds three text items, entcyInfo, kInfo and signInfo, each set and read on its own; the kInfo
 * accessors are spelled getkInfo and setkInfo, following the field name.
 */
package com.renlelio.SecureCredential.http.base;

/**
 * Plain bean; under Gson the field names are the JSON keys.
 */
public class Request {

	private String entcyInfo;
	private String kInfo;
	private String signInfo;

	public String getEntcyInfo() {
		return entcyInfo;
	}

	public void setEntcyInfo(String entcyInfo) {
		this.entcyInfo = entcyInfo;
	}

	public String getkInfo() {
		return kInfo;
	}

	public void setkInfo(String kInfo) {
		this.kInfo = kInfo;
	}

	public String getSignInfo() {
		return signInfo;
	}

	public void setSignInfo(String signInfo) {
		this.signInfo = signInfo;
	}
}
