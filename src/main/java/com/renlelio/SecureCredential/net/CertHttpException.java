/*
 * Checked exception carrying only a message; CertHttpClient throws it when there is nothing to
 * send.
 */
package com.renlelio.SecureCredential.net;

/**
 * Thrown by CertHttpClient when a request cannot be made at all.
 */
public class CertHttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertHttpException(String message) {
		super(message);
	}
}
