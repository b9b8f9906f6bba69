/*
 * Checks that AppConfig stores certificates, algorithms and the cipher device id as separately
 * prefixed keys in one prefs file, that each clear call drops only its own group, and that the
 * SystemInfoUtil device id is stable and stored.
 */
package com.renlelio.SecureCredential.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

import java.util.Set;

import org.junit.Test;

/** AppConfig's prefs file and the device id kept in it. */
public class AppConfigTest extends SdkTestBase {

	/**
	 * Reads the raw key set, so the tests see both the key naming and whatever a clear call leaves
	 * behind.
	 */
	private Set<String> keys() {
		return context.getSharedPreferences("SOFTSIMPrefsFile", 0).getAll().keySet();
	}

	@Test
	public void keepsListsAndClearsCertsAlgorithmsAndIds() {
		AppConfig.saveCert(context, "CERT-A", "tagA");
		AppConfig.saveCert(context, "CERT-B", "tagB");
		AppConfig.saveAlgorithm(context, "c1", 103);
		AppConfig.saveCipherEquipmentId(context, "DEV");
		AppConfig.saveSerialNumberMd5(context, "MD5");
		assertEquals("CERT-A", AppConfig.getCert(context, "tagA"));
		assertEquals("CERT-B", AppConfig.getCert(context, "tagB"));
		assertEquals(103, AppConfig.getAlgorithm(context, "c1"));
		assertEquals("DEV", AppConfig.getCipherDeviceId(context));
		assertEquals(Set.of("certtagA", "certtagB", "algc1", "mCiperDeviceIdSM4", "mSerialNumberMD5"), keys());

		AppConfig.removeCert(context, "tagA");
		// A removed certificate reads back as "", but a cleared device id reads back as null
		// below.
		assertEquals("", AppConfig.getCert(context, "tagA"));
		AppConfig.clearCertInfo(context);
		// clearCertInfo drops every cert and alg key; the device id and serial-number entries
		// stay.
		assertEquals(Set.of("mCiperDeviceIdSM4", "mSerialNumberMD5"), keys());
		AppConfig.clearDeviceKey(context);
		assertNull(AppConfig.getCipherDeviceId(context));
		AppConfig.clearAppInfo(context);
		assertEquals(Set.of(), keys());
	}

	/** Robolectric has neither a device id nor ANDROID_ID: the id is a UUID kept in the prefs. */
	@Test
	public void deviceIdIsTheSameOnEveryCall() {
		String id = new SystemInfoUtil(context).getIMEI();
		assertFalse(id == null || id.isEmpty());
		assertEquals(id, new SystemInfoUtil(context).getIMEI());
		// loadStoredId returns the same id, so it is persisted rather than recomputed on each
		// call.
		assertEquals(id, new AppConfig().loadStoredId(context));
	}
}
