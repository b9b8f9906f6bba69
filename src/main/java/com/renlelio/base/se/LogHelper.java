/*
 * Thin pass-throughs to android.util.Log at debug and error level.
 */
package com.renlelio.base.se;

import android.util.Log;

public class LogHelper {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Logs msg and t (which may be null) at debug. The last argument is not used.
	 */
	public static void recordLog(String tag, Throwable t, String msg, boolean save) {
		// Log.d with a throwable prints its stack trace after msg; with null, only msg is printed.
		Log.d(tag, msg, t);
	}
}
