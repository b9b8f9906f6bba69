/*
 * Pins the table ErrorCodeConversion.forInterface uses from six-digit server codes to SDK result
 * strings, and its "-1" fallback for any other code.
 */
package com.renlelio.SecureCredential.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodeConversionTest {

	@Test
	public void mapsTheListedServerCodes() {
		String[][] pairs = { { "000000", "0" }, { "100000", "-3" }, { "200000", "-18" }, { "200001", "-16" },
				{ "200002", "-17" }, { "200003", "-26" }, { "200006", "-27" }, { "300000", "-18" },
				{ "500000", "-18" }, { "500001", "-16" }, { "600000", "-18" } };
		for (String[] pair : pairs) {
			// The server code is passed as the failure message, so a broken row names itself.
			assertEquals(pair[0], pair[1], ErrorCodeConversion.forInterface(pair[0]));
		}
	}

	@Test
	public void unlistedAndEmptyCodesGiveMinusOne() {
		assertEquals("-1", ErrorCodeConversion.forInterface("900001"));
		// 200004 lies between listed codes 200003 and 200006 but is itself unlisted, so it falls
		// back to -1 like empty and null input.
		assertEquals("-1", ErrorCodeConversion.forInterface("200004"));
		assertEquals("-1", ErrorCodeConversion.forInterface(""));
		assertEquals("-1", ErrorCodeConversion.forInterface(null));
	}
}
