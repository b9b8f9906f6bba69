/*
 * Checks that a group of required string arguments are all present and non-empty.
 */
package com.renlelio.SecureCredential.util;

public class StringUtil {

	/**
	 * True when every entry is non-null and non-empty. A null array gives false.
	 */
	public static boolean checkNull(String[] values) {
		if (values == null) {
			return false;
		}
		// Stops at the first null or empty entry. An empty array has none, so it gives true.
		for (String value : values) {
			if (value == null || value.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
