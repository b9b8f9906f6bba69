/*
 * Fire-and-forget sender: the constructor stores a request model, a Context and the server URL.
 * start2 then spawns a new thread that posts the model through a fresh CertHttpClient and only
 * logs the outcome; each call sends again.
 */
package com.renlelio.SecureCredential.net;

import android.content.Context;

import com.renlelio.SecureCredential.util.GetLog;

/**
 * Sends one record to the server on its own thread; the caller does not wait for the reply.
 */
public class BackgroundTask {

	private final Object model;
	private final Context context;
	private final String serviceURL;

	public BackgroundTask(Object model, Context context, String serviceURL) {
		this.model = model;
		this.context = context;
		this.serviceURL = serviceURL;
	}

	public void start2() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int code = new CertHttpClient().request(context, model, serviceURL).getErrorCode();
					GetLog.ShowLog("BackgroundTask", "record sent, code " + code, "D");
				} catch (CertHttpException e) {
					GetLog.ShowLog("BackgroundTask", e.getMessage(), "E");
				}
			}
		}).start();
	}
}
