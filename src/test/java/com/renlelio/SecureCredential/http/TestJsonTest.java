/*
 * Runs TestJson.main with System.out captured and checks the request values it prints.
 */
package com.renlelio.SecureCredential.http;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestJsonTest {

	@Test
	public void mainPrintsTheRequestRoundTrippedThroughGson() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on and the encoding is UTF-8, so out holds everything printed by the time
		// main returns.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TestJson.main(new String[0]);
		} finally {
			// Restored in finally so a failing main doesn't leave later tests printing into the
			// buffer.
			System.setOut(old);
		}
		String printed = out.toString("UTF-8");
		// sigSrc is accepted with its two keys in either order, while requ must match exactly.
		assertTrue(printed, printed.contains("sigSrc={\"actionCode\":\"0\",\"serialNumber\":\"4444444\"}")
				|| printed.contains("sigSrc={\"serialNumber\":\"4444444\",\"actionCode\":\"0\"}"));
		assertTrue(printed, printed.contains("requ={\"entcyInfo\":\"344545\",\"kInfo\":\"kokpeor\",\"signInfo\":\"ioip\"}"));
		assertTrue(printed, printed.contains("res=344545"));
	}
}
