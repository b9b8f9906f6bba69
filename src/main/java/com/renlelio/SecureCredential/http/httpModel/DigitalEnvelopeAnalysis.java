/*
 * Request carrying a symKey, a publicKey and a cipherText. Its constructor takes symKey between
 * sid and testFlag, unlike the other requests, so positional calls need care.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of HttpRequestAddress.DIGITALENVELOPEANALYSIS.
 */
public class DigitalEnvelopeAnalysis extends RequestHead {

	private String symKey;
	private String publicKey;
	private String cipherText;

	public DigitalEnvelopeAnalysis(String requestTime, String sid, String symKey, String testFlag,
			String publicKey, String cipherText) {
		super(requestTime, sid, testFlag);
		this.symKey = symKey;
		this.publicKey = publicKey;
		this.cipherText = cipherText;
	}
}
