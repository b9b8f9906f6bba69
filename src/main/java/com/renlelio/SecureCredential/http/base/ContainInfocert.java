/*
 * Gson fills this from a reply; its field names are the JSON keys, so renaming one breaks parsing.
 */
package com.renlelio.SecureCredential.http.base;

/**
 * One entry of checkCaSdkStatus's containInfocertList.
 */
public class ContainInfocert {

	private String containId;
	private String certStatus;

	public String getContainId() {
		return containId;
	}

	public String getCertStatus() {
		return certStatus;
	}
}
