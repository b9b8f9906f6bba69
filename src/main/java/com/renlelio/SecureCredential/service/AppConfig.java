/*
 * Keeps small persistent settings in the private prefs file named by mPrefsName: a certificate and
 * an int algorithm code for each container, plus single values such as device ids, a serial
 * digest, a business description and a MAC address. Every helper reads or writes through
 * context.getSharedPreferences, mostly via prefs, getString and putString, and every write commits
 * synchronously before returning. A per-container value lives under a fixed prefix followed by the
 * container id, which lets the clear helpers drop a whole group by prefix. The cipher file is
 * touched only by clearAllData.
 */
package com.renlelio.SecureCredential.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlelio.SecureCredential.util.GetLog;

import java.io.File;
import java.util.Map;

/**
 * Static helpers over two private SharedPreferences files, named by mPrefsName and mCipherName.
 */
public class AppConfig 
{
	/**
	 * Not final. Changing it at runtime makes every helper use a different file.
	 */
	static String mPrefsName = "SOFTSIMPrefsFile";
	private static final String mCipherName = "SOFTCipherFile";

	/**
	 * The cert and alg keys are prefixes that get the container id appended. The other keys are
	 * used whole, and removeByPrefix also matches them as prefixes.
	 */
	static String mSerialNumberMD5 = "mSerialNumberMD5";
	static String mCert = "cert";
	static String mCiperDeviceIdSM4 = "mCiperDeviceIdSM4"; // 手机设备号
	static String mDeviceIdSM4 = "mDeviceIdSM4"; // 手机设备号
	static String mAcaddKey = "MacAdd"; // 手机设备Macadd
	static String mAlgorithm = "alg"; // 容器算法, "alg"+containerId
	static String mBusinessDesc = "mBusinessDesc";

	/**
	 * readMacAddress returns this when no address is stored. It is the four-letter text, not a
	 * null reference.
	 */
	public static String mDefaultMacadd = "null";

	/**
	 * Deletes every file under the app's shared_prefs directory, not only the two files named
	 * here.
	 */
	public static void cleanSharedPreference(Context context) {
		// The prefs directory path is built from the package name. If the directory doesn't exist,
		// deleteFilesByDirectory does nothing.
		deleteFilesByDirectory(new File("/data/data/"
				+ context.getPackageName() + "/shared_prefs"));
	}

	/**
	 * delete files in a directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				// Only direct children are removed, and the result of each delete() is not
				// checked.
				item.delete();
			}
		}
	}

	/**
	 * Clears both files, then deletes the files themselves. commit() writes synchronously; its
	 * result is only logged.
	 */
	public static final void clearAllData(Context context) {
		SharedPreferences.Editor settings = context.getSharedPreferences(
				mPrefsName, Context.MODE_PRIVATE).edit();
		settings.clear();
		boolean ifExist = settings.commit();
		// Logs the file name followed directly by true or false.
		GetLog.ShowLog("SDK", mPrefsName + ifExist, "d");
		
		
		SharedPreferences.Editor mCipherFile = context.getSharedPreferences(
				mCipherName, Context.MODE_PRIVATE).edit();
		mCipherFile.clear();
		ifExist = mCipherFile.commit();
		GetLog.ShowLog("SDK", mCipherName + ifExist, "d");
		// Clearing before deleting also empties the process's cached instances for both names. A
		// later write through them therefore can't put the old entries back into a new file.
		cleanSharedPreference(context);
	}

	public static String getCert(Context context,String containerId) {
		SharedPreferences settings = context.getSharedPreferences(mPrefsName,
				Context.MODE_PRIVATE);

		// Certificates are kept per container under "cert"+containerId, e.g. "A1" gives key
		// "certA1". "" means none is stored.
		return settings.getString(mCert+containerId, "");
	}

	/**
	 * Overwrites any certificate already stored for this container, under the same key that
	 * getCert reads.
	 */
	public static void saveCert(Context context, String cert,String containerId) {
		SharedPreferences.Editor settings = context.getSharedPreferences(
				mPrefsName, Context.MODE_PRIVATE).edit();

		settings.putString(mCert+containerId, cert);
		settings.commit();
	}
	
	/**
	 * Clears the whole prefs file, not only the certificate entries.
	 */
	public static void deleteAllCerts (Context context) {
		SharedPreferences.Editor settings = context.getSharedPreferences(mPrefsName,
				Context.MODE_PRIVATE).edit();
		settings.clear();
		settings.commit();
	}

	/**
	 * tag plays the part of the container id: removeCert(ctx, "A1") drops the key that
	 * getCert(ctx, "A1") reads, through the null branch of putString.
	 */
	public static void removeCert(Context context, String tag) {
		putString(context, mCert + tag, null);
	}

	/**
	 * Removes the entries whose keys start with one of the prefixes.
	 */
	private static void removeByPrefix(Context context, String... prefixes) {
		// Removals are queued in the editor and applied in one commit after the scan, so the map
		// being iterated doesn't change under the loop.
		SharedPreferences settings = prefs(context);
		SharedPreferences.Editor editor = settings.edit();
		for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
			for (String prefix : prefixes) {
				// With prefix "alg", keys "algA1" and "algB2" both go. A key that matches two
				// prefixes is simply queued twice.
				if (entry.getKey().startsWith(prefix)) {
					editor.remove(entry.getKey());
				}
			}
		}
		editor.commit();
	}

	public static void clearCerts(Context context) {
		removeByPrefix(context, mCert);
	}

	/**
	 * Drops certificates and per-container algorithm codes. Device ids, the serial digest and the
	 * business description stay.
	 */
	public static void clearCertInfo(Context context) {
		removeByPrefix(context, mCert, mAlgorithm);
	}

	/**
	 * Also drops the business description and serial digest. The three device-id and address
	 * entries are kept.
	 */
	public static void clearAppInfo(Context context) {
		removeByPrefix(context, mCert, mAlgorithm, mBusinessDesc, mSerialNumberMD5);
	}

	/**
	 * Removes only the mCiperDeviceIdSM4 entry. The mDeviceIdSM4 entry that loadStoredId reads
	 * stays.
	 */
	public static void clearDeviceKey(Context context) {
		putString(context, mCiperDeviceIdSM4, null);
	}

	/**
	 * Written with putInt, so only getInt can read it back; getString on the same key would throw
	 * ClassCastException.
	 */
	public static void saveAlgorithm(Context context, String containerId, int algorithm) {
		prefs(context).edit().putInt(mAlgorithm + containerId, algorithm).commit();
	}

	/**
	 * Returns 0 for a container whose algorithm was never saved.
	 */
	public static int getAlgorithm(Context context, String containerId) {
		return prefs(context).getInt(mAlgorithm + containerId, 0);
	}

	public static void saveCipherEquipmentId(Context context, String cipherEquipmentId) {
		putString(context, mCiperDeviceIdSM4, cipherEquipmentId);
	}

	/**
	 * Unlike the other getters here, this returns null rather than "" when nothing is stored.
	 */
	public static String getCipherDeviceId(Context context) {
		return getString(context, mCiperDeviceIdSM4, null);
	}

	public static String getSerialNumberMd5(Context context) {
		return getString(context, mSerialNumberMD5, "");
	}

	public static void saveSerialNumberMd5(Context context, String serialNumberMd5) {
		putString(context, mSerialNumberMD5, serialNumberMd5);
	}

	public static void saveBusinessDesc(Context context, String businessDesc) {
		putString(context, mBusinessDesc, businessDesc);
	}

	/**
	 * These four are instance methods, unlike the rest of the class, but they use the same static
	 * helpers and the same file.
	 */
	public String loadStoredId(Context context) {
		return getString(context, mDeviceIdSM4, "");
	}

	public void saveUuid(Context context, String uuid) {
		putString(context, mDeviceIdSM4, uuid);
	}

	public String readMacAddress(Context context) {
		return getString(context, mAcaddKey, mDefaultMacadd);
	}

	public void saveMacAddress(Context context, String mac) {
		putString(context, mAcaddKey, mac);
	}

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/**
	 * A null value removes the key.
	 */
	private static void putString(Context context, String key, String value) {
		SharedPreferences.Editor settings = prefs(context).edit();
		// Removing the key instead of storing a value lets getString return the caller's default
		// afterwards; for example, getCipherDeviceId returns null after clearDeviceKey.
		if (value == null) {
			settings.remove(key);
		} else {
			settings.putString(key, value);
		}
		settings.commit();
	}
}
