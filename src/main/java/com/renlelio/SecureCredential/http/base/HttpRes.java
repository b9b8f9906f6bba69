/*
 * Pairs a transport result with the parsed reply. CertHttpClient gives code 0 with a Body only
 * when the server answered HTTP 200 with a JSON object carrying businessCode. In every other case
 * it gives an ERROR_ code and a null Body, so callers check the code before touching getBody.
 */
package com.renlelio.SecureCredential.http.base;

import java.util.List;

/**
 * A server reply. errorCode is the transport result (0 when the server answered, see
 * CertHttpClient); body is the reply's JSON, read by Gson, so the field names are the JSON keys.
 */
public class HttpRes {

	private int errorCode;
	private Body body;

	public HttpRes(int errorCode, Body body) {
		this.errorCode = errorCode;
		this.body = body;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Lets a caller overwrite the code after construction; the Body stays as built.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public Body getBody() {
		return body;
	}

	/**
	 * Has no setters or constructor of its own; Gson writes the fields by reflection. A key
	 * missing from the reply leaves its field null, and renaming a field, veriftyFlag included,
	 * stops that key being read.
	 */
	public static class Body {
		private String businessCode;
		private String businessDesc;
		private String veriftyFlag;
		private String appStatus;
		private String cipherEquipmentStatus;
		private String devStatus;
		private String cipherEquipmentId;
		private List<ContainInfocert> containInfocertList;
		private String p1;
		private String signCert;
		private String encryptCert;
		private String encryptedSymKey;
		private String encryptedPrivateKey;
		private String t2;
		private String s2;
		private String s3;
		private String r;
		private String cipherText;

		public String getBusinessCode() {
			return businessCode;
		}

		public String getBusinessDesc() {
			return businessDesc;
		}

		public String getVeriftyFlag() {
			return veriftyFlag;
		}

		public String getAppStatus() {
			return appStatus;
		}

		public String getCipherEquipmentStatus() {
			return cipherEquipmentStatus;
		}

		public String getDevStatus() {
			return devStatus;
		}

		public String getCipherEquipmentId() {
			return cipherEquipmentId;
		}

		public List<ContainInfocert> getContainInfocertList() {
			return containInfocertList;
		}

		public String getP1() {
			return p1;
		}

		public String getSignCert() {
			return signCert;
		}

		public String getEncryptCert() {
			return encryptCert;
		}

		public String getEncryptedSymKey() {
			return encryptedSymKey;
		}

		public String getEncryptedPrivateKey() {
			return encryptedPrivateKey;
		}

		public String getT2() {
			return t2;
		}

		public String getS2() {
			return s2;
		}

		public String getS3() {
			return s3;
		}

		public String getR() {
			return r;
		}

		public String getCipherText() {
			return cipherText;
		}
	}
}
