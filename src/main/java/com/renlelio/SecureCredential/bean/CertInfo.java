/*
 * Plain holder that certificate parsing fills through its setters and callers read back through
 * its getters. Every item is a String, including the serial number, version and validity dates, so
 * no number or date conversion happens here.
 */
package com.renlelio.SecureCredential.bean;

/**
 * Items of a certificate as CredentialService.analysisCert reads them; null when the item is missing.
 */
public class CertInfo {

	private String issuerDN;
	private String subjectDN;
	private String certSN;
	private String version;
	private String notBefore;
	private String notAfter;
	/**
	 * Base64 text of the public key, the form that AsymAlgorithm.encrypt decodes before use.
	 */
	private String pubkey;

	public String getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	public String getCertSN() {
		return certSN;
	}

	public void setCertSN(String certSN) {
		this.certSN = certSN;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public String getPubkey() {
		return pubkey;
	}

	public void setPubkey(String pubkey) {
		this.pubkey = pubkey;
	}
}
