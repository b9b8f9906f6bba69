/*
 * Checked exception carrying the message of a secure element failure.
 */
package com.renlelio.base.se.card;

public class SeException extends Exception {

	private static final long serialVersionUID = -1386789739602881269L;

	public SeException(String message) {
		super(message);
	}

}
