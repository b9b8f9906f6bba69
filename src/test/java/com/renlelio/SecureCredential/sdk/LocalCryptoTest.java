/*
 * Checks SDK crypto that needs no container: hashing, symmetric and file encryption under a
 * 16-byte key, the server signature check, and decryption with the device key. Each test calls
 * init first; the device-key test reads the device public key from corecpt/device.properties in
 * the files directory after that init.
 */
package com.renlelio.SecureCredential.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.renlelio.SecureCredential.SdkTestBase;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import stub.corecpt.Crypto;

public class LocalCryptoTest extends SdkTestBase {

	/**
	 * 16-byte key; a 10-byte key is refused by symEncrypt.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private static final byte[] DATA = "a message for the core".getBytes();

	@Test
	public void getHashGivesSm3AndSha1() {
		init();
		// Algorithm 301 gives a 32-byte digest of "abc" and 302 a 20-byte one.
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
				Hex.toHexString(sdk.getHash(301, "abc".getBytes())));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(sdk.getHash(302, "abc".getBytes())));
	}

	@Test
	public void symEncryptRoundTripAndShortKey() {
		init();
		byte[] cipher = sdk.symEncrypt(202, KEY, DATA);
		assertFalse(Arrays.equals(DATA, cipher));
		assertArrayEquals(DATA, sdk.symDecrypt(202, KEY, cipher));
		// A 10-byte key makes symEncrypt return null with -31 as the last error.
		assertNull(sdk.symEncrypt(202, "0123456789".getBytes(), DATA));
		assertEquals(-31, sdk.getLastErrorCode());
	}

	@Test
	public void fileEncryptRoundTripAndMissingFile() throws Exception {
		init();
		File plain = new File(context.getFilesDir(), "plain.txt"), enc = new File(context.getFilesDir(), "enc.bin"),
				back = new File(context.getFilesDir(), "back.txt");
		Files.write(plain.toPath(), DATA);
		String key = new String(KEY);
		// fileEncrypt and fileDecrypt take the key as a String and return 0 on success.
		assertEquals(0, sdk.fileEncrypt(202, plain.getPath(), enc.getPath(), key, false));
		assertFalse(Arrays.equals(DATA, Files.readAllBytes(enc.toPath())));
		assertEquals(0, sdk.fileDecrypt(202, enc.getPath(), back.getPath(), key, false));
		assertArrayEquals(DATA, Files.readAllBytes(back.toPath()));
		// A missing input file gives -15 in either direction.
		assertEquals(-15, sdk.fileEncrypt(202, plain.getPath() + ".none", enc.getPath(), key, false));
		assertEquals(-15, sdk.fileDecrypt(202, enc.getPath() + ".none", back.getPath(), key, false));
	}

	@Test
	public void verifyServerSigChecksTheServerKey() {
		init();
		// The server signs with its own key, so only the unchanged message verifies; another
		// message gives -32.
		byte[] sig = server.sign(DATA);
		assertEquals(0, sdk.verifyServerSig(DATA, sig));
		assertEquals(-32, sdk.verifyServerSig("another message".getBytes(), sig));
	}

	@Test
	public void decryptByDeviceKeyOpensDataForTheDevice() throws Exception {
		init();
		Properties device = new Properties();
		try (FileInputStream in = new FileInputStream(new File(context.getFilesDir(), "corecpt/device.properties"))) {
			device.load(in);
		}
		// Encrypts to the device public key outside the SDK; decryptByDeviceKey returns the
		// plaintext as a String.
		byte[] cipher = Crypto.sm2Encrypt(Crypto.sm2Public(Base64.getDecoder().decode(device.getProperty("pub"))), DATA);
		assertEquals(new String(DATA), sdk.decryptByDeviceKey(cipher));
	}
}
