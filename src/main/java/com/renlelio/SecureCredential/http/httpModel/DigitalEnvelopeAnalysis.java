package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.DIGITALENVELOPEANALYSIS.
 */
public class DigitalEnvelopeAnalysis {

	private String requestTime;
	private String sid;
	private String symKey;
	private String testFlag;
	private String publicKey;
	private String cipherText;

	public DigitalEnvelopeAnalysis(String requestTime, String sid, String symKey, String testFlag,
			String publicKey, String cipherText) {
		this.requestTime = requestTime;
		this.sid = sid;
		this.symKey = symKey;
		this.testFlag = testFlag;
		this.publicKey = publicKey;
		this.cipherText = cipherText;
	}
}
