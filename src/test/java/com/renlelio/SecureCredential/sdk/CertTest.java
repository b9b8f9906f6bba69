/*
 * Checks certificates applied for at the authcenter server through the SDK, then their use,
 * renewal and time check. apply is the shared helper, also used by CertRemovalTest, that applies
 * for a certificate with the appId as the PIN and fails the test on any nonzero result. The tests
 * compare what the SDK stores and parses with the X.509 fields read by Bouncy Castle, run signing
 * and encryption round trips, and check PIN changes, renewal and validity-time answers. Each test
 * starts from a successful initSDK.
 */
package com.renlelio.SecureCredential.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.SecureCredential.bean.CertInfo;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.service.CredentialService;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.Before;
import org.junit.Test;

import com.google.gson.JsonObject;

/** Certificates applied for at the authcenter stand-in, then used, renewed and checked for time. */
public class CertTest extends SdkTestBase {

	/**
	 * Shared test message, also signed and encrypted in CertImportTest.
	 */
	static final byte[] DATA = "pay 100 to Bob".getBytes(StandardCharsets.UTF_8);

	@Before
	public void initSdk() {
		assertEquals(0, init().getResultCode());
	}

	/** Calls that take an appId open the container with it as the PIN, so the app applies with that PIN. */
	static ResultVo apply(SDKImpl sdk, int alg, String containerId) {
		User user = new User();
		user.setUsername("Alice");
		// The second algorithm argument is 203 for key algorithm 101 and 202 for any other; an
		// empty containerId makes the call supply one.
		ResultVo rv = sdk.applyCert(user, APP_ID, APP_ID, alg, alg == 101 ? 203 : 202, "1", containerId);
		assertEquals(0, rv.getResultCode());
		return rv;
	}

	private String pin(String typed) {
		// Hashes the typed PIN with algorithm 301 and Base64 encodes it, the form the server
		// stores and CredentialService.sign takes.
		return Base64.getEncoder().encodeToString(sdk.getHash(301, typed.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void applyCertGivesTheIssuedCertificates() throws Exception {
		// analysisCert gives notBefore and notAfter as yyyyMMddHHmmss in UTC, so the expected
		// strings are formatted the same way.
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (int alg : new int[] {103, 101, 104}) {
			// System.nanoTime keeps each container id unique across runs.
			String cid = "C" + alg + System.nanoTime();
			ResultVo rv = apply(sdk, alg, cid);
			assertEquals(cid, rv.getContainerId());
			assertEquals(rv.getSignatureCert(), sdk.getCert(cid, 0, APP_ID));
			assertEquals(rv.getEncryptCert(), sdk.getCert(cid, 1, APP_ID));
			assertEquals("1", server.containerStatus(cid));
			X509CertificateHolder h = new X509CertificateHolder(Base64.getDecoder().decode(rv.getSignatureCert()));
			SubjectPublicKeyInfo spki = h.getSubjectPublicKeyInfo();
			// For 101 the expected key is the whole DER SubjectPublicKeyInfo; otherwise it is the
			// 64 bytes after the first byte of the key bit string.
			byte[] key = alg == 101 ? spki.getEncoded() : Arrays.copyOfRange(spki.getPublicKeyData().getBytes(), 1, 65);
			CertInfo info = sdk.analysisCert(rv.getSignatureCert().getBytes());
			assertEquals("CN=Alice", info.getSubjectDN());
			// Only 101 is issued by the RSA CA; 103 and 104 share the SM2 CA.
			assertEquals(alg == 101 ? "CN=Stub Authcenter RSA CA,O=Stub" : "CN=Stub Authcenter SM2 CA,O=Stub", info.getIssuerDN());
			// BigInteger.toString(16) gives hex without leading zeros, uppercased to match
			// getCertSN.
			assertEquals(h.getSerialNumber().toString(16).toUpperCase(), info.getCertSN());
			assertEquals(utc.format(h.getNotBefore()), info.getNotBefore());
			assertEquals(utc.format(h.getNotAfter()), info.getNotAfter());
			assertEquals(Base64.getEncoder().encodeToString(key), info.getPubkey());
		}
	}

	/** The soft core has no SM1 (206), so the encryption key cannot be imported: nothing is kept. */
	@Test
	public void applyCertWhoseKeyCannotBeImportedKeepsNoCertificate() {
		User user = new User();
		user.setUsername("Alice");
		// The failed apply returns -1, and neither certificate index holds anything for the
		// container.
		assertEquals(-1, sdk.applyCert(user, APP_ID, APP_ID, 103, 206, "1", "C206").getResultCode());
		assertNull(sdk.getCert("C206", 0, APP_ID));
		assertNull(sdk.getCert("C206", 1, APP_ID));
	}

	@Test
	public void signatureVerifiesUnderTheSignCertificate() {
		for (int alg : new int[] {103, 104}) {
			ResultVo rv = apply(sdk, alg, "");
			byte[] sig = sdk.signature(alg, DATA, APP_ID, rv.getContainerId());
			assertEquals(0, sdk.verifySignature(alg, rv.getSignatureCert(), DATA, sig));
			byte[] changed = DATA.clone();
			changed[0] ^= 1;
			// Flipping one bit of the data makes verification return -32.
			assertEquals(-32, sdk.verifySignature(alg, rv.getSignatureCert(), changed, sig));
			// Verifying under algorithm 101 a signature made with 103 or 104 is refused with -52
			// rather than reported as a bad signature.
			assertEquals(-52, sdk.verifySignature(101, rv.getSignatureCert(), DATA, sig));
			// Signing with the other of 103 and 104 returns null.
			assertNull(sdk.signature(alg == 103 ? 104 : 103, DATA, APP_ID, rv.getContainerId()));
			// A new CredentialService reads back -52, so the last result is not kept per instance.
			assertEquals(-52, new CredentialService(context).getLastResult());
		}
	}

	@Test
	public void asyDecryptRecoversWhatAsyEncryptSealed() {
		for (int alg : new int[] {103, 104}) {
			ResultVo rv = apply(sdk, alg, "");
			byte[] cipher = sdk.asyEncrypt(alg, rv.getEncryptCert(), DATA);
			assertArrayEquals(DATA, sdk.asyDecrypt(alg, cipher, APP_ID, rv.getContainerId()));
			// Decrypting with the other of 103 and 104 returns null and leaves -52 as the last
			// result.
			assertNull(sdk.asyDecrypt(alg == 103 ? 104 : 103, cipher, APP_ID, rv.getContainerId()));
			assertEquals(-52, new CredentialService(context).getLastResult());
		}
	}

	@Test
	public void modPinOfATwoPartyContainerChangesBothHalves() {
		String cid = apply(sdk, 104, "").getContainerId();
		// A wrong old PIN gives -1 here, leaves the server's stored PIN unchanged, and the old PIN
		// still opens the container.
		assertEquals(-1, sdk.modPin("wrong", "654321", cid, 104).getResultCode());
		assertEquals(pin(APP_ID), server.containerPin(cid));
		assertEquals(0, sdk.checkPin(APP_ID, cid).getResultCode());

		assertEquals(0, sdk.modPin(APP_ID, "654321", cid, 104).getResultCode());
		assertEquals(pin("654321"), server.containerPin(cid));
		// Signing directly with the hashed new PIN shows that the device half accepts it too.
		byte[] sig = new CredentialService(context).sign(104, DATA, pin("654321"), cid);
		assertEquals(0, sdk.verifySignature(104, sdk.getCert(cid, 0, APP_ID), DATA, sig));
	}

	@Test
	public void updateCertRenewsBothCertificates() {
		for (int alg : new int[] {103, 101, 104}) {
			ResultVo old = apply(sdk, alg, "");
			String cid = old.getContainerId();
			// Five tries to start: this failure leaves four, and the wrong checkPin after it
			// reports three.
			assertEquals(-13, sdk.updateCert(APP_ID, "wrong", alg, cid).getResultCode());
			// That wrong PIN cost one try, not two.
			assertEquals(3, sdk.checkPin("wrong", cid).getResidueTime());
			// A mismatched algorithm, 103 for a 101 container and 101 otherwise, is refused with
			// -52 before any renewal.
			assertEquals(-52, sdk.updateCert(APP_ID, APP_ID, alg == 101 ? 103 : 101, cid).getResultCode());

			ResultVo rv = sdk.updateCert(APP_ID, APP_ID, alg, cid);
			assertEquals(0, rv.getResultCode());
			assertEquals(rv.getSignatureCert(), sdk.getCert(cid, 0, APP_ID));
			assertEquals(rv.getEncryptCert(), sdk.getCert(cid, 1, APP_ID));
			String oldSN = sdk.analysisCert(old.getSignatureCert().getBytes()).getCertSN();
			assertNotEquals(oldSN, sdk.analysisCert(rv.getSignatureCert().getBytes()).getCertSN());
			List<JsonObject> sent = server.received("updateCert");
			// The last updateCert request sent to the server names the old signing certificate's
			// serial.
			assertEquals(oldSN, sent.get(sent.size() - 1).get("certSN").getAsString());
			byte[] cipher = sdk.asyEncrypt(alg, rv.getEncryptCert(), DATA);
			// The renewed encryption certificate pairs with the key the container now holds.
			assertArrayEquals(DATA, sdk.asyDecrypt(alg, cipher, APP_ID, cid));
		}
	}

	@Test
	public void checkCertTimeTellsHowCloseTheEndIs() {
		ResultVo rv = apply(sdk, 103, "");
		String cid = rv.getContainerId(), dev = rv.getCipherDeviceId();
		String notAfter = sdk.analysisCert(rv.getSignatureCert().getBytes()).getNotAfter();
		// The first eight characters of notAfter are the yyyyMMdd end date.
		LocalDate end = LocalDate.parse(notAfter.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
		// Today gives 0, ten days before the end gives 101, and a day after it gives 102.
		assertEquals(0, sdk.checkCertTime(APP_ID, LocalDate.now().toString(), dev, cid));
		assertEquals(101, sdk.checkCertTime(APP_ID, end.minusDays(10).toString(), dev, cid));
		assertEquals(102, sdk.checkCertTime(APP_ID, end.plusDays(1).toString(), dev, cid));
		// An empty date gives -3 and an unknown container gives -1.
		assertEquals(-3, sdk.checkCertTime(APP_ID, "", dev, cid));
		assertEquals(-1, sdk.checkCertTime(APP_ID, LocalDate.now().toString(), dev, "none"));
	}
}
