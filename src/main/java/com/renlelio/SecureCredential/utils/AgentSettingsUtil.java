package com.renlelio.SecureCredential.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Static helpers over two private SharedPreferences files, named by mPrefsName and mCipherName.
 */
public class AgentSettingsUtil 
{
	/**
	 * Not final. Changing it at runtime makes every helper use a different file.
	 */
	static String mPrefsName = "SOFTSIMPrefsFile";
	private static final String mCipherName = "SOFTCipherFile";

	static String mGenerateState = "mGenerateState"; // 标识符是否已经存在
	static String mSerialNumberMD5 = "mSerialNumberMD5";
	static String mCert = "cert";
	static String mCiperDeviceIdSM4 = "mCiperDeviceIdSM4"; // 手机设备号
	static String mDeviceIdSM4 = "mDeviceIdSM4"; // 手机设备号
	static String mContainerIdSM4 = "mContainerIdSM4"; //容器Id
	static String mOutOfDateContainers = "mOutOfDateContainers"; //过期容器列表
	static String mAcaddKey = "MacAdd"; // 手机设备Macadd

	public static String mDefaultMacadd = "null";

	static int generatestate_null = 0;
	static int generatestate_exist = 1;

	/**
	 * Deletes every file under the app's shared_prefs directory, not only the two files named
	 * here.
	 */
	public static void cleanSharedPreference(Context context) {
		deleteFilesByDirectory(new File("/data/data/"
				+ context.getPackageName() + "/shared_prefs"));
	}

	/**
	 * delete files in a directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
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
		GetLog.ShowLog("SDK", mPrefsName + ifExist, "d");
		
		
		SharedPreferences.Editor mCipherFile = context.getSharedPreferences(
				mCipherName, Context.MODE_PRIVATE).edit();
		mCipherFile.clear();
		ifExist = mCipherFile.commit();
		GetLog.ShowLog("SDK", mCipherName + ifExist, "d");
		cleanSharedPreference(context);
	}

	public static String getmCert(Context context,String containerId) {
		SharedPreferences settings = context.getSharedPreferences(mPrefsName,
				Context.MODE_PRIVATE);

		// Certificates are kept per container under "cert"+containerId, e.g. "A1" gives key
		// "certA1". "" means none is stored.
		String mcert = settings.getString(mCert+containerId, "");
		return mcert;
	}

	public static void setmCert(Context context, String cert,String containerId) {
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
		settings.remove(mPrefsName);
		settings.clear();
		settings.commit();
	}
}
