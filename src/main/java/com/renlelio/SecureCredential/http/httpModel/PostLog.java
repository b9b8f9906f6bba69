package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.Risk;

import java.util.List;

/**
 * Request of HttpRequestAddress.POSTLOG.
 */
public class PostLog {

	private String requestTime;
	private String sid;
	private String testFlag;
	private List<Risk> risks;

	public PostLog(String requestTime, String sid, String testFlag, List<Risk> risks) {
		this.requestTime = requestTime;
		this.sid = sid;
		this.testFlag = testFlag;
		this.risks = risks;
	}
}
