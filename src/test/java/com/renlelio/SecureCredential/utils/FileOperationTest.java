/*
 * Checks that FileOperation.readFile resolves the given path under the app's files directory and
 * joins lines without their breaks, giving "" for a missing file, and that writeLog appends
 * CRLF-ended lines to ccitLog.txt in public Pictures storage.
 */
package com.renlelio.SecureCredential.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.renlelio.SecureCredential.SdkTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FileOperationTest extends SdkTestBase {

	@Test
	public void readsFilesUnderTheFilesDirAndAppendsToTheLog() throws Exception {
		Files.write(new File(context.getFilesDir(), "a.txt").toPath(), "line1\nline2\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("line1line2", FileOperation.readFile(context, "/a.txt"));
		assertEquals("", FileOperation.readFile(context, "/missing.txt"));

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		File log = new File(pictures, "ccitLog.txt");
		// Deleting first makes the expected content exact, since writeLog appends to the file
		// rather than overwriting it.
		log.delete();
		FileOperation.writeLog("one");
		FileOperation.writeLog("two");
		assertEquals("one\r\ntwo\r\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}
}
