/*
 * Plain bean with two string fields, entcyInfo and signInfo, each read and written through an
 * unchecked getter and setter.
 */
package com.renlelio.SecureCredential.http.base;

public class Result {

	
	private String entcyInfo;
	private String signInfo;
	public String getEntcyInfo() {
		return entcyInfo;
	}
	public void setEntcyInfo(String entcyInfo) {
		this.entcyInfo = entcyInfo;
	}
	public String getSignInfo() {
		return signInfo;
	}
	public void setSignInfo(String signInfo) {
		this.signInfo = signInfo;
	}
	
	
}
