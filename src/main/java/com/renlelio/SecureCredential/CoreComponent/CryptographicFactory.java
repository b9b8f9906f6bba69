package com.renlelio.SecureCredential.CoreComponent;

import com.renlelio.SecureCredential.util.GetLog;

public class CryptographicFactory {

	private static String TAG = "CryptographicFactory";
	public static int mode = 1;
	/**
	 * object is never assigned before the null check. This therefore always logs "sim instance is
	 * null" and returns the SoftMethods singleton.
	 */
	public static CryptoComponent getComponent(){
		CryptoComponent object = null;
		try {
			if(object == null){
				GetLog.ShowLog(TAG, "sim instance is null", "E");
			}
		} catch (Exception e) {
			GetLog.ShowLog(TAG, e.getMessage(), "E");
			object = null;
		}
		CryptoComponent component = null;
		if(object != null){
			component = object;
			GetLog.ShowLog(TAG, "return sim instance", "I");
		}else{
			component = SoftMethods.getInstance();
			GetLog.ShowLog(TAG, "return soft instance","I");
		}
		return component;
	}
	
}
