/*
 * Collects device identifiers and build properties from Android system services and combines some
 * of them into a hashed serial. The constructor captures the telephony service, context, an
 * AppConfig and ANDROID_ID, which the other methods share. getIMEI falls back from the telephony
 * device id to ANDROID_ID, then to a stored id, then to a generated UUID saved through AppConfig.
 * getMac reuses a MAC saved through AppConfig, and SerialNumberMD5 hashes the concatenated
 * identifiers and Base64-encodes the result.
 */
package com.renlelio.SecureCredential.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.service.AppConfig;

import java.util.UUID;

public class SystemInfoUtil {
	private TelephonyManager tm = null;
	private Context mContext;
	private String SystemInfoUtil_Tag = "SystemInfoUtil.java";
    private static final String OSVERSIONTAG = "os.version";
    private String TAG = "SystemInfoUtil";
    private AppConfig appConfig = null;
    private String androidId = "";
    public SystemInfoUtil(Context context){
    	GetLog.ShowLog(TAG,"TAG init", "D");
    	tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	mContext = context;
    	appConfig = new AppConfig();
    	// androidId starts as "" and is appended to, so a null from getString leaves the text
    	// "null", which getIMEI can still hash.
    	androidId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * All three getters run whatever ISNFC is, so getMac may still read Wi-Fi state; values are
     * joined with no separator, and the result is "" when all three are null.
     */
    private String SerialNumber(boolean ISNFC){
    	//IMSI只在ISNFC为真时拼入
    	String IMEI = getIMEI();
    	String IMSI = getIMSI();
    	String MAC = getMac();
    	StringBuilder serialNumber = new StringBuilder();
    	if(null != IMEI){
    		serialNumber.append(IMEI);
    	}
    	if(ISNFC && null!=IMSI){
    		serialNumber.append(IMSI);
    	}
    	if(null != MAC){
    		serialNumber.append(MAC);
    	}
    	return serialNumber.toString();
    }
    
    public String SerialNumberMD5(boolean ISNFC){
    	String SerialNumber = SerialNumber(ISNFC);
    	String SerialNumberMD5 = MD5.MDString(SerialNumber);
    	// getBytes() with no argument uses the platform default charset on the MD5 text before
    	// encoding.
    	SerialNumberMD5 = Base64.encodeToString(SerialNumberMD5.getBytes(), 0);
    	//去掉Base64结果末尾的一个字符
    	SerialNumberMD5 = SerialNumberMD5.substring(0,SerialNumberMD5.length()-1);
    	return SerialNumberMD5;
    }
    
    
    public String AndroidVersion(){
    	return Build.VERSION.RELEASE;
    }
    public String OSVersion(){
        return getSysProperty(OSVERSIONTAG);
    }
    public String Manufactures(){
    	return Build.MANUFACTURER;
    }
    public String PhonModels(){
    	return Build.MODEL;
    }
    public String SdkIn(){
    	return Build.VERSION.SDK;
    }
    public int SDK_INT(){
    	return Build.VERSION.SDK_INT;
    }
    
    
	/**
	 * get the device id, falling back to ANDROID_ID and then to a stored or generated UUID
	 * 
	 */
	public String getIMEI() {
		String imei = null;
		GetLog.ShowLog(SystemInfoUtil_Tag, tm == null ? "true" : "false", "d");
		if (tm != null) {
			imei = tm.getDeviceId();
			// getDeviceId can return null, in which case the chain tries ANDROID_ID next.
			if(null==imei){
				imei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				GetLog.ShowLog(SystemInfoUtil_Tag, "getIMEI for PAD:" + imei, "d");
				if(null==imei||"".equals(imei)){
				    // loadStoredId returns an id saved by an earlier call, so the generated UUID
				    // stays the same across calls.
				    imei = appConfig.loadStoredId(mContext);
				    if(null==imei||"".equals(imei)){
				        // Prefixing "" turns a null result into the text "null", so the hashCode
				        // calls below never throw.
				        String deviceId = "" + tm.getDeviceId();
	  
				        String simSerial = "" + tm.getSimSerialNumber();
	  
				        // ANDROID_ID's hash forms the high 64 bits; the device id hash is shifted
				        // into the upper half of the low bits and ORed with the SIM serial hash,
				        // which is an int, so a negative SIM hash sign-extends and sets all 32
				        // upper bits.
				        UUID deviceUuid = new UUID(androidId.hashCode(),  
	  
				                ((long) deviceId.hashCode() << 32) | simSerial.hashCode());  
	  
				        imei = deviceUuid.toString();  
				        // Saving makes the next loadStoredId call return this value instead of
				        // building a new UUID.
				        appConfig.saveUuid(mContext, imei);
				        GetLog.ShowLog(SystemInfoUtil_Tag, "UUID :" + imei, "d");
				    }
				}
			}
			GetLog.ShowLog(SystemInfoUtil_Tag, "getIMEI for Phone:" + imei, "d");
		}
		// The whole fallback chain sits inside the tm check, so this is null when there is no
		// telephony manager.
		return imei;

	}

	
	/**
	 * get the IMSI information
	 */

	public String getIMSI() {
		String imsi = null;
		if (tm != null) {
			try {
				// If getSubscriberId returns null, trim() throws, the catch logs it, and imsi
				// stays null.
				imsi = tm.getSubscriberId().trim();
				if(imsi.equals("UNKNOW")) return null;
			} catch (Exception e) {
				GetLog.ShowLog(SystemInfoUtil_Tag, "getIMSI error:" + e.getMessage(), "D");
			}
		}
		return imsi;
	}

	/**
	 * get the local macAddress
	 */
	public String getMac() {
		// A stored MAC is returned directly unless it equals AppConfig.mDefaultMacadd, the marker
		// for no saved value.
		String mac = appConfig.readMacAddress(mContext);
		if(!AppConfig.mDefaultMacadd.equals(mac)) return mac;
		
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, it is switched on just to read the MAC and switched off again after the
		// value is saved.
		if (wifiManager.isWifiEnabled()==false) {
			wifiManager.setWifiEnabled(true);
			mac = wifiManager.getConnectionInfo().getMacAddress();
			appConfig.saveMacAddress(mContext, mac);
			wifiManager.setWifiEnabled(false);
		} else {
			mac = wifiManager.getConnectionInfo().getMacAddress();
			appConfig.saveMacAddress(mContext, mac);
		}
		return mac;
	}
	//判断是否NFC   支持
	public String isNFC(){
		// Returns the text "true" or "false", not a boolean.
		return String.valueOf(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC));
	}
	private String getSysProperty(String key) {
        return System.getProperty(key);
    }
    /**
     * 获取SIM卡iccid
     */
    public String getSimIccid() {
    	// Returns null both when there is no telephony manager and when no SIM serial is
    	// available; only the second case is logged.
    	if (null != tm) {
    		String iccid = tm.getSimSerialNumber();
    		if (null == iccid) {
    			GetLog.ShowLog(TAG,"获取ICCID失败","E");
    			return null;
    		} else {
    			return iccid;
    		}
    	} else {
    		return null;
    	}
    }
}
