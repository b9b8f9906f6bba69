/*
 * Shows that checkApp, after init, refuses the caller with -27 and writes exactly one row that
 * SqliteLogHelper's query for "3" returns.
 */
package com.renlelio.SecureCredential.service;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.SecureCredential.util.SqliteLogHelper;

import org.junit.Test;

public class CheckAppTest extends SdkTestBase {

	@Test
	public void checkAppIsRefusedAndRecordedAsRisk() {
		init();
		assertEquals(-27, new CredentialService(context).checkApp(1, 1, APP_ID, "sig", "com.example.caller"));
		Cursor rows = new SqliteLogHelper(context).query("3");
		assertEquals(1, rows.getCount());
		rows.close();
	}
}
