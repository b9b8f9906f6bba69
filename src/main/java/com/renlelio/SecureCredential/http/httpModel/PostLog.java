/*
 * Keeps the given Risk list by reference, so entries added before the request is sent still appear
 * in its JSON.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.Risk;

import java.util.List;

/**
 * Request of HttpRequestAddress.POSTLOG.
 */
public class PostLog extends RequestHead {

	private List<Risk> risks;

	public PostLog(String requestTime, String sid, String testFlag, List<Risk> risks) {
		super(requestTime, sid, testFlag);
		this.risks = risks;
	}
}
