/*
 * Abstract base whose three private fields have no getters; Gson reads them by reflection into
 * every subclass request's JSON.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * The fields every request to the authcenter server starts with.
 */
public abstract class RequestHead {

	private String requestTime;
	private String sid;
	private String testFlag;

	protected RequestHead(String requestTime, String sid, String testFlag) {
		this.requestTime = requestTime;
		this.sid = sid;
		this.testFlag = testFlag;
	}
}
