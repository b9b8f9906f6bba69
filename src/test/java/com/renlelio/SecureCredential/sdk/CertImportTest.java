/*
 * Checks that a key pair generated in a device container can take certificates issued elsewhere
 * for its public key, and can then sign, decrypt and be known to the server. Each test starts from
 * a successful initSDK and keeps its device id in dev. keyPair makes a container, and issue has
 * the server certify that container's public key, so the returned signCert, encCert and p7 belong
 * to that container. The import calls are then checked against the server's container status, the
 * stored certificates and round trips through the container key.
 */
package com.renlelio.SecureCredential.sdk;

import static com.renlelio.SecureCredential.sdk.CertTest.DATA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.SecureCredential.bean.ResultVo;

import java.util.Base64;

import org.junit.Before;
import org.junit.Test;

import stub.authcenter.AuthServer;

/** A key pair made on the device, certified by an outside issuer (the stand-in's CA), then imported. */
public class CertImportTest extends SdkTestBase {

	/**
	 * Device id from the initSDK run before each test; generateKeyPair and both import calls need
	 * it.
	 */
	private String dev;

	@Before
	public void initSdk() {
		ResultVo rv = init();
		assertEquals(0, rv.getResultCode());
		dev = rv.getCipherDeviceId();
	}

	/** The container PIN is the appId, as the calls that take an appId open it. */
	private ResultVo keyPair() {
		// An empty container id makes the call supply one, which callers read back from
		// getContainerId.
		ResultVo rv = sdk.generateKeyPair(APP_ID, 103, dev, "", APP_ID);
		assertEquals(0, rv.getResultCode());
		return rv;
	}

	private AuthServer.Issued issue(ResultVo keyPair, int p7Alg) {
		// The public key comes back Base64 encoded, so it is decoded before certification; the
		// algorithm 103 given to the server matches the one the pair was generated with.
		return server.issue("Bob", Base64.getDecoder().decode(keyPair.getPublicKey()), 103, p7Alg);
	}

	@Test
	public void importedCertificatesSignDecryptAndReachTheServer() {
		// Covers both p7 algorithms with both import entry points, four imports in all, each into
		// a freshly generated container.
		for (int p7Alg : new int[] {202, 206}) {
			for (boolean sh : new boolean[] {false, true}) {
				ResultVo kp = keyPair();
				String cid = kp.getContainerId();
				AuthServer.Issued is = issue(kp, p7Alg);
				// Counting envelope-analysis requests before the import lets the check after it
				// show that only a 206 envelope adds one request to the server, while a 202
				// envelope adds none.
				int opened = server.received("digitalEnvelopeAnalysis").size();
				assertEquals(0, sh ? sdk.importCertInfo_SH(APP_ID, 103, dev, cid, APP_ID, is.signCert, is.encCert, is.p7, p7Alg)
						: sdk.importCertInfo(APP_ID, 103, dev, cid, APP_ID, is.signCert, is.encCert, is.p7, p7Alg));
				assertEquals(p7Alg == 206 ? opened + 1 : opened, server.received("digitalEnvelopeAnalysis").size());
				// After a successful import the server records status "1" for the container.
				assertEquals("1", server.containerStatus(cid));
				assertEquals(is.signCert, sdk.getCert(cid, 0, APP_ID));
				assertEquals(is.encCert, sdk.getCert(cid, 1, APP_ID));
				byte[] sig = sdk.signature(103, DATA, APP_ID, cid);
				assertEquals(0, sdk.verifySignature(103, is.signCert, DATA, sig));
				// Data encrypted under the imported encryption certificate must decrypt with the
				// container's own key, which proves the certificate matches the generated pair.
				assertArrayEquals(DATA, sdk.asyDecrypt(103, sdk.asyEncrypt(103, is.encCert, DATA), APP_ID, cid));
			}
		}
	}

	@Test
	public void importRefusesWrongAlgorithmsAndPin() {
		ResultVo kp = keyPair();
		String cid = kp.getContainerId();
		AuthServer.Issued is = issue(kp, 202);
		// Each refusal changes one input of an import that would otherwise succeed: key algorithm
		// 101, PIN "wrong", p7 algorithm 301, and a p7 issued for a different key pair.
		assertEquals(-52, sdk.importCertInfo(APP_ID, 101, dev, cid, APP_ID, is.signCert, is.encCert, is.p7, 202));
		assertEquals(-13, sdk.importCertInfo(APP_ID, 103, dev, cid, "wrong", is.signCert, is.encCert, is.p7, 202));
		assertEquals(-301, sdk.importCertInfo_SH(APP_ID, 103, dev, cid, APP_ID, is.signCert, is.encCert, is.p7, 301));
		assertEquals(-42, sdk.importCertInfo_SH(APP_ID, 103, dev, cid, APP_ID, is.signCert, is.encCert, issue(keyPair(), 202).p7, 202));
		// None of the refused imports reached the server, so it has no status for the container.
		assertNull(server.containerStatus(cid));
	}
}
