/*
 * Stores and reads certificate strings and an encrypted private key in one SecurePreferences store
 * named by ANIHASAIYOU. Each call builds a new SecurePreferences for the context; getters return
 * "" when the key is absent, and setters commit each write.
 */
package com.renlelio.SecureCredential.util.sharepreference;

import android.content.Context;

public class SecurePreOperate {

	private Context mContext;
	private static final String ANIHASAIYOU = "anihasaiyou";
	private static final String ENCRYPTEDPRIVATEKEY = " EncryptedPrivateKey";
	public SecurePreOperate(Context context){
		mContext = context;
	}
	/**
	 * The entry name is chosen by the caller, so setCert and getCert must use the same
	 * encryptCertName.
	 */
	public String getCert(String encryptCertName){
		return new SecurePreferences(mContext,ANIHASAIYOU).getString(encryptCertName, "");
	}
	public void setCert(String encryptCertName,String encryptCert){
    	SecurePreferences.Editor editor = new SecurePreferences(mContext,ANIHASAIYOU).edit();
    	editor.putString(encryptCertName, encryptCert); 
    	editor.commit();
	}
	//获取E私钥
	public String getEncryptedPrivateKey(){
		// This key lives in the same store as the certificates, so a certificate name equal to
		// ENCRYPTEDPRIVATEKEY would share the entry.
		return new SecurePreferences(mContext,ANIHASAIYOU).getString(ENCRYPTEDPRIVATEKEY, "");
	}
	//写入E私钥
	public void setEncryptedPrivateKey(String encryptedPrivateKeyValue){
    	SecurePreferences.Editor editor = new SecurePreferences(mContext,ANIHASAIYOU).edit();
    	editor.putString(ENCRYPTEDPRIVATEKEY, encryptedPrivateKeyValue); 
    	editor.commit();
	}
	
}
