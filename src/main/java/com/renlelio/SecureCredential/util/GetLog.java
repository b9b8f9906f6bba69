/*
 * Sends log lines to android.util.Log, choosing the level from a one-letter string.
 */
package com.renlelio.SecureCredential.util;

import android.util.Log;

public class GetLog {

	/**
	 * Logs msg at the level named by its letter: D, E, I or V, in either case. Any other level,
	 * null included, logs at debug.
	 */
	public static void ShowLog(String tag, String msg, String level) {
		// Mapping null to "" keeps the switch from throwing and sends it to default; "d", "D" and
		// "w" all log at debug.
		switch (level == null ? "" : level.toUpperCase()) {
		case "E":
			Log.e(tag, msg);
			break;
		case "I":
			Log.i(tag, msg);
			break;
		case "V":
			Log.v(tag, msg);
			break;
		default:
			Log.d(tag, msg);
			break;
		}
	}
}
