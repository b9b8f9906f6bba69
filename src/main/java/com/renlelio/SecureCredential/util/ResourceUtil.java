/*
 * Maps resource names to ids with Resources.getIdentifier, looking in the app's own package.
 */
package com.renlelio.SecureCredential.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the library needs no R class. 0 when
 * there is none.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		// A misspelled name raises no error at build time; it only shows up as 0 when used at
		// runtime.
		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}
}
