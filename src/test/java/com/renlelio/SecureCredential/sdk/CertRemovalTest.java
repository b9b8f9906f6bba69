/*
 * Checks that deleting one container, wiping all of them, or the server dropping one removes keys
 * and certificates on the device and leaves the matching status at the server. Before each test
 * sdk.base is replaced by a CredentialService subclass that, after each updateCertStatus or
 * eraseCert call, puts the running thread in a queue. Tests poll that queue to wait for the
 * background server update and to see that it did not run on the test thread. Server statuses are
 * compared only after that wait.
 */
package com.renlelio.SecureCredential.sdk;

import static com.renlelio.SecureCredential.sdk.CertTest.apply;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.http.httpModel.UpdateCertStatus;
import com.renlelio.SecureCredential.net.CertHttpClient;
import com.renlelio.SecureCredential.service.AppConfig;
import com.renlelio.SecureCredential.service.CredentialService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;

/** Containers removed one by one or all at once, on the device and at the authcenter stand-in. */
public class CertRemovalTest extends SdkTestBase {

	/** The thread that ran each server update (updateCertStatus, eraseCert), once it is done. */
	private final BlockingQueue<Thread> updates = new LinkedBlockingQueue<>();

	/**
	 * Installed before any SDK call, so every background update in the test goes through the
	 * overriding methods.
	 */
	@Before
	public void noteUpdateThreads() {
		sdk.base = new CredentialService(context) {
			@Override
			public ResultVo updateCertStatus(String appId, String id) {
				ResultVo rv = super.updateCertStatus(appId, id);
				// The thread is added only after super returns, so a polled entry means the server
				// has already received the update.
				updates.add(Thread.currentThread());
				return rv;
			}

			@Override
			public ResultVo eraseCert(String appId, String password, String id) {
				ResultVo rv = super.eraseCert(appId, password, id);
				updates.add(Thread.currentThread());
				return rv;
			}
		};
	}

	@Test
	public void delCertByCIdRemovesTheContainerEverywhere() throws Exception {
		String dev = init().getCipherDeviceId();
		// Two containers; the second shows that deleting one leaves the others listed.
		String cid = apply(sdk, 103, "").getContainerId(), kept = apply(sdk, 103, "").getContainerId();
		// A fresh initSDK reports the container in getIsLate with "1" before it is deleted.
		assertEquals("1", init().getIsLate().get(cid));

		assertEquals(0, sdk.delCertByCId(APP_ID, cid));
		// Waits up to five seconds for the background update before the server status is read.
		assertNotSame(Thread.currentThread(), updates.poll(5, SECONDS));
		assertNull(sdk.getCert(cid, 0, APP_ID));
		assertNull(sdk.getCert(cid, 1, APP_ID));
		// -51 is what checkPin returns for a container that does not exist, so the key container
		// is gone too.
		assertEquals(-51, sdk.checkPin(APP_ID, cid).getResultCode());
		assertEquals("deleted", server.containerStatus(cid));
		assertFalse(init().getIsLate().containsKey(cid));
		// The kept container is still listed, with "true", unlike the "false" that containers
		// holding only a key pair show.
		assertEquals("true", sdk.getContainerIdList(APP_ID, dev).getContainerIdList().get(0).get(kept));
	}

	@Test
	public void initSdkCleansAContainerTheServerNoLongerLists() throws Exception {
		String dev = init().getCipherDeviceId();
		String cid = apply(sdk, 103, "").getContainerId();
		// Marks the container deleted at the server directly, without the SDK, so the device still
		// holds it until the next initSDK.
		new CertHttpClient().request(context, new UpdateCertStatus("", "", "true", APP_ID, dev, cid, "0", ""), server.url());
		assertEquals("deleted", server.containerStatus(cid));

		// initSDK compares the device's containers with the server's list and removes the one no
		// longer listed.
		assertEquals(0, init().getResultCode());
		assertNull(sdk.getCert(cid, 0, APP_ID));
		assertEquals(-51, sdk.checkPin(APP_ID, cid).getResultCode());
	}

	/** destroyAllCerts and destroyDevice take the appId (their UpdateCertStatusThread reads it so). */
	@Test
	public void destroyAndClearWipeTheDeviceAndTellTheServer() throws Exception {
		// Rounds 0, 1 and 2 use destroyAllCerts, destroyDevice and clearDevice; each round inits
		// again because the wipe removes the device id.
		for (int call = 0; call < 3; call++) {
			String dev = init().getCipherDeviceId();
			String cid = apply(sdk, 104, "").getContainerId();
			assertEquals(0, call == 0 ? sdk.destroyAllCerts(APP_ID) : call == 1 ? sdk.destroyDevice(APP_ID)
					: sdk.clearDevice(APP_ID, dev));
			assertNotSame(Thread.currentThread(), updates.poll(5, SECONDS));
			assertEquals(-51, sdk.checkPin(APP_ID, cid).getResultCode());
			assertTrue(sdk.getContainerIdList(APP_ID, dev).getContainerIdList().get(0).isEmpty());
			assertNull(AppConfig.getCipherDeviceId(context));
			// clearDevice leaves the server status "erased"; the other two leave "deleted".
			assertEquals(call == 2 ? "erased" : "deleted", server.containerStatus(cid));
		}
	}
}
