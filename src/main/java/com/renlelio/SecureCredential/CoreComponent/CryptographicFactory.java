package com.renlelio.SecureCredential.CoreComponent;

import com.renlelio.SecureCredential.util.GetLog;

public class CryptographicFactory {

	private static String TAG = "CryptographicFactory";
	/**
	 * No SIM core is looked up here: this logs "sim instance is null" and returns the SoftMethods
	 * singleton.
	 */
	public static CryptoComponent getComponent(){
		GetLog.ShowLog(TAG, "sim instance is null", "E");
		GetLog.ShowLog(TAG, "return soft instance","I");
		return SoftMethods.getInstance();
	}
	
}
