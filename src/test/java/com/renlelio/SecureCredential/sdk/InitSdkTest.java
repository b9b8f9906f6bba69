/*
 * Checks initSDK: device registration with the server, the codes returned by calls made before or
 * during a failed init, and the risk-log upload that init starts on a thread of its own. The
 * upload test replaces sdk.base with a CredentialService subclass that completes a future with its
 * thread once postLogs has returned, then waits on that future before reading the server's
 * requests.
 */
package com.renlelio.SecureCredential.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.service.CredentialService;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.SqliteLogHelper;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import stub.corecpt.Crypto;

public class InitSdkTest extends SdkTestBase {

	@Test
	public void initSdkRegistersTheDevice() {
		ResultVo rv = init();
		assertEquals(0, rv.getResultCode());
		String id = new CredentialService(context).getCipherDeviceId(context);
		// The device id is 32 uppercase hex characters.
		assertTrue(id, id.matches("[0-9A-F]{32}"));
		List<JsonObject> sent = server.received("checkCaSdkStatus");
		// The most recent checkCaSdkStatus request carries the appId.
		assertEquals(APP_ID, sent.get(sent.size() - 1).get("appId").getAsString());
	}

	@Test
	public void initSdkErrorsAreCodes() {
		// Before any successful initSDK the PIN calls return -23, and signature returns null with
		// -23 as the last error code.
		assertEquals(-23, sdk.UnLockPin("123456"));
		assertEquals(-23, sdk.checkPin("1234", "c1").getResultCode());
		assertEquals(-23, sdk.modPin("1234", "5678", "c1", 103).getResultCode());
		assertNull(sdk.signature(101, "data".getBytes(), APP_ID, "c1"));
		assertEquals(-23, sdk.getLastErrorCode());
		// An empty appId gives -3.
		assertEquals(-3, sdk.initSDK("", false, server.url(), 2).getResultCode());
		// The failed call's code is not the next init's result.
		assertEquals(0, init().getResultCode());
		// An appId unknown to the server and a server that cannot be reached both give -1.
		assertEquals(-1, sdk.initSDK("unknown-app", false, server.url(), 2).getResultCode());
		assertEquals(-1, sdk.initSDK(APP_ID, false, "http://127.0.0.1:1/", 2).getResultCode());
	}

	@Test
	public void recordedRiskEventsReachTheServerAndAreCleared() throws Exception {
		SqliteLogHelper log = new SqliteLogHelper(context);
		// Two records of type 4; the single upload sends them in one postLog request.
		log.insertRecord("4", "20250101120000000", APP_ID, "dev-1", "serial-1");
		log.insertRecord("4", "20250101120500000", APP_ID, "dev-1", "serial-1");
		int before = server.received("postLog").size();
		CompletableFuture<Thread> upload = new CompletableFuture<>();
		// Replaced before init so the background upload runs through the override.
		sdk.base = new CredentialService(context) {
			@Override
			public int postLogs(String appId) {
				int result = super.postLogs(appId);
				upload.complete(Thread.currentThread());
				return result;
			}
		};
		assertEquals(0, init().getResultCode());
		// The upload runs on a thread of its own.
		assertNotSame(Thread.currentThread(), upload.get(5, SECONDS));
		List<JsonObject> posts = server.received("postLog");
		assertEquals(before + 1, posts.size());
		// The risk's appId is sent Base64 encoded and encrypted with algorithm 202 under
		// EncryptionUtil.secretKey, and decrypting it gives APP_ID back.
		JsonObject risk = posts.get(before).getAsJsonArray("risks").get(0).getAsJsonObject();
		assertEquals("4", risk.get("riskType").getAsString());
		byte[] appId = Base64.getDecoder().decode(risk.get("appId").getAsString());
		assertEquals(APP_ID, new String(Crypto.sym(202, false, EncryptionUtil.secretKey.getBytes(), appId)));
		// Once uploaded, the records are removed from log_records.
		assertEquals(0, log.execSQL("select * from log_records").getCount());
	}
}
