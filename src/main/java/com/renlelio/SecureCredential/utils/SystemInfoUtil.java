/*
 * Gathers device identifiers and build details. The constructor caches the TelephonyManager, the
 * ANDROID_ID string and a SecurePreOperate store. When getIMEI finds a saved identifier of at
 * least 11 characters, it returns that. Otherwise it tries the device id, then a UUID built from
 * ANDROID_ID, the device id and the SIM serial, then random digits, and saves the result so later
 * calls return the same value. The static helpers need no instance.
 */
package com.renlelio.SecureCredential.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renlelio.SecureCredential.utils.sharepreference.SecurePreOperate;

import java.util.UUID;

public class SystemInfoUtil {
	private TelephonyManager tm = null;
	private String androidId = "";
	private String SystemInfoUtil_Tag = "SystemInfoUtil.java";
	private SecurePreOperate securePreOperate = null;

	private String imei = ""; // 机器码  其他各种对接方式的mobileIdentifyNo
	private  String TAG = "SystemInfoUtil";

	@SuppressLint({ "HardwareIds", "ServiceCast" })
	public SystemInfoUtil(Context context) {
		GetLog.ShowLog(TAG, "TAG init", "d");
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID) + "";
		securePreOperate = new SecurePreOperate(context);
	}

	public String getIMEI() {
		GetLog.ShowLog(SystemInfoUtil_Tag, (tm == null) + "", "d");
		String result = null; // 机器码 其他各种对接方式的mobileIdentifyNo
		// 获取本地保存的imei

		imei = securePreOperate.getImei();
		GetLog.ShowLog(SystemInfoUtil_Tag, "获取的imei :" + imei, "d");
		// A saved value shorter than 11 characters is treated as absent, and a new one is
		// produced.
		if (null != imei && !"".equals(imei) && imei.length() >= 11) {
			return imei;
		}

		if (tm != null) {
			try {
				result = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			GetLog.ShowLog(SystemInfoUtil_Tag, "---IMEI :" + result, "d");

			if (result == null || "".equals(result) || result.length() < 11) {
				String tmDevice = null, tmSerial = null;
				UUID deviceUuid = null;
				try {
					tmDevice = "" + tm.getDeviceId();
					tmSerial = "" + tm.getSimSerialNumber();
					GetLog.ShowLog(SystemInfoUtil_Tag, "tmDevice :" + tmDevice,
							"d");
					GetLog.ShowLog(SystemInfoUtil_Tag, "tmSerial :" + tmSerial,
							"d");
					// The high 64 bits come from the ANDROID_ID hash. The low 64 bits put the
					// device id hash in the upper half and OR in the SIM serial hash, which is
					// widened from int, so a negative hash fills the upper half with ones. The
					// UUID string is 36 characters long and passes the length check.
					deviceUuid = new UUID(androidId.hashCode(),
							((long) tmDevice.hashCode() << 32)
									| tmSerial.hashCode());
					GetLog.ShowLog(SystemInfoUtil_Tag, "deviceUuid :"
							+ deviceUuid, "d");
					result = deviceUuid.toString();
					GetLog.ShowLog(SystemInfoUtil_Tag, "result :" + result, "d");

				} catch (Exception e) {
					e.printStackTrace();
				}
				// This holds only when the UUID step threw, which leaves result null or still set
				// to the short device id.
				if (result == null || "".equals(result) || result.length() < 11) {
					// (random*9+1)*100000 lies in [100000, 1000000), giving 6 digits, and the
					// second term gives 5, so the string has 11 digits. For example, 123456 and
					// 54321 give 12345654321.
					result = ((int) ((Math.random() * 9 + 1) * 100000))
							+ "" + ((int) ((Math.random() * 9 + 1) * 10000));
				}
				GetLog.ShowLog(SystemInfoUtil_Tag, "UUID :" + result, "d");
			}
		} else {
			GetLog.ShowLog(SystemInfoUtil_Tag, "----tm :没有获取", "d");
			result = ((int) ((Math.random() * 9 + 1) * 100000)) + ""
					+ ((int) ((Math.random() * 9 + 1) * 10000));
		}

		// Saving here means a random fallback is generated only once and then returned on every
		// later call.
		securePreOperate.setImei(result);
		GetLog.ShowLog(SystemInfoUtil_Tag, "保存的imei :" + result, "d");

		GetLog.ShowLog(SystemInfoUtil_Tag, "getIMEI() return :" + result, "d");

		return result;
	}

	// 获取IMSI
	public String getIMSI() {
		String imsi = null;
		if (tm != null) {
			try {
				// If getSubscriberId returns null, trim throws a NullPointerException, and the
				// catch turns that into a null result.
				imsi = tm.getSubscriberId().trim();
				if (imsi.equals("UNKNOW")) {
					return null;
				}
			} catch (Exception e) {
				GetLog.ShowLog(SystemInfoUtil_Tag,
						"getIMSI error:" + e.getMessage(), "d");
				return null;
			}
		}
		// Null when there is no TelephonyManager.
		return imsi;
	}

	public static String getTransactionID() {
            /*
             * 在系统时间的基础上加个随机数
             */
		return System.currentTimeMillis()
				+ ((int) ((Math.random() * 9 + 1) * 100000)) + "";
	}

	/**
	 * 获取设备代码的产品型号名称
	 *
	 * @return （如：KindleFire、MB525等）
	 */
	public static String getPhoneMODEL() {
		return Build.MODEL;
	}

	/**
	 * 获取系统版本
	 *
	 * @return （如：2.2；2.3）
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取设备的产品厂商代码
	 *
	 * @return （如：google、amazon、motorola）
	 */
	public static String getManufacture() {
		return Build.MANUFACTURER;
	}
}
