/*
 * Checks containers made by generateKeyPair without certificates: key formats, listing, PIN
 * checks, locking and unlocking, PIN change, signature checks against the raw key, and the app
 * fingerprint. generate runs initSDK again before each key pair and keeps the device id in device,
 * so a generateKeyPair call made right after it uses that same device.
 */
package com.renlelio.SecureCredential.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.SecureCredential.bean.ResultVo;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import stub.corecpt.Crypto;

public class ContainerTest extends SdkTestBase {

	/**
	 * PIN for the containers made here; the signing test uses APP_ID instead because signature
	 * opens the container with the appId.
	 */
	private static final String PIN = "135790";
	private String device;

	private ResultVo generate(int alg, String cid, String pin) {
		device = init().getCipherDeviceId();
		ResultVo rv = sdk.generateKeyPair(APP_ID, alg, device, cid, pin);
		assertEquals(0, rv.getResultCode());
		return rv;
	}

	@Test
	public void generateKeyPairRecordsTheContainer() throws Exception {
		byte[] sm2 = Base64.getDecoder().decode(generate(103, "c-sm2", PIN).getPublicKey());
		// The key is 91 bytes of DER, and the signing test cuts the raw key from offset 27 to 91.
		assertEquals(91, sm2.length);
		assertNotNull(Crypto.sm2Public(sm2));
		byte[] rsa = Base64.getDecoder().decode(sdk.generateKeyPair(APP_ID, 101, device, "c-rsa", PIN).getPublicKey());
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(rsa));
		// Key algorithm 101 gives a 2048-bit RSA key in X.509 encoding.
		assertEquals(2048, key.getModulus().bitLength());
		// Both containers are listed in the first map with "false" while they have no
		// certificates.
		assertEquals(Map.of("c-sm2", "false", "c-rsa", "false"), sdk.getContainerIdList(APP_ID, device).getContainerIdList().get(0));
		assertEquals(0, sdk.checkPin(PIN, "c-sm2").getResultCode());
		assertEquals(0, sdk.checkPin(PIN, "c-rsa").getResultCode());
	}

	@Test
	public void wrongPinsLockAndUnLockPinOpens() {
		generate(103, "c-lock", PIN);
		ResultVo rv = sdk.checkPin("000000", "c-lock");
		assertEquals(-13, rv.getResultCode());
		// The first wrong PIN leaves 4 of 5 tries; the loop takes three more, down to 1, and the
		// next one locks the container.
		assertEquals(4, rv.getResidueTime());
		for (int left = 3; left > 0; left--) {
			assertEquals(left, sdk.checkPin("000000", "c-lock").getResidueTime());
		}
		assertEquals(-50, sdk.checkPin("000000", "c-lock").getResultCode());
		// While locked even the right PIN gets -50.
		assertEquals(-50, sdk.checkPin(PIN, "c-lock").getResultCode());
		// UnLockPin refuses "654321" with -37 and accepts "123456", after which the right PIN
		// opens again with the full 5 tries.
		assertEquals(-37, sdk.UnLockPin("654321"));
		assertEquals(0, sdk.UnLockPin("123456"));
		rv = sdk.checkPin(PIN, "c-lock");
		assertEquals(0, rv.getResultCode());
		assertEquals(5, rv.getResidueTime());
		// A container that was never made gives -51.
		assertEquals(-51, sdk.checkPin(PIN, "c-none").getResultCode());
	}

	@Test
	public void modPinChangesThePin() {
		generate(103, "c-mod", PIN);
		assertEquals(-13, sdk.modPin("000000", "246800", "c-mod", 103).getResultCode());
		assertEquals(0, sdk.modPin(PIN, "246800", "c-mod", 103).getResultCode());
		assertEquals(0, sdk.checkPin("246800", "c-mod").getResultCode());
		// After the change the old PIN is rejected with -13.
		assertEquals(-13, sdk.checkPin(PIN, "c-mod").getResultCode());
	}

	@Test
	public void verifySigBySM2PubkeyChecksTheContainerKey() {
		byte[] der = Base64.getDecoder().decode(generate(103, "c-sig", APP_ID).getPublicKey());
		byte[] data = "signed by the container".getBytes();
		byte[] sig = sdk.signature(103, data, APP_ID, "c-sig");
		assertEquals(0, sdk.verifySigBySM2Pubkey(103, data, der, sig));
		// verifySigBySM2Pubkey takes either the DER key or its last 64 raw bytes.
		assertEquals(0, sdk.verifySigBySM2Pubkey(103, data, Arrays.copyOfRange(der, 27, 91), sig));
		byte[] changed = data.clone();
		changed[0] ^= 1;
		assertEquals(-32, sdk.verifySigBySM2Pubkey(103, changed, der, sig));
		// A 65-byte prefix of the DER form is refused with -3.
		assertEquals(-3, sdk.verifySigBySM2Pubkey(103, data, Arrays.copyOf(der, 65), sig));
	}

	@Test
	public void getAppFingerprintHashesTheApkPathAndText() throws Exception {
		init();
		String apk = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
		// The fingerprint is the uppercase hex of the 301 hash of the APK path followed by the
		// given text.
		assertEquals(Hex.toHexString(Crypto.hash(301, (apk + "c-fp").getBytes())).toUpperCase(),
				sdk.getAppFingerprint(301, 0, "c-fp"));
	}
}
