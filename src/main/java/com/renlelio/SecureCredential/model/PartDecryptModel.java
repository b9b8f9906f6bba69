/*
 * Runs one step of a split decryption with the server. It sends T1 with the cipher equipment ID,
 * container ID and PIN in an encrypted "PartDecrypt" message, and reads back T2. The constructor
 * sets the header and a fresh, saved AES safe key; buildRequest encrypts and Base64-encodes the
 * XML. handleResponse stores T2 once the base class reports business code 0.
 */
package com.renlelio.SecureCredential.model;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.service.AppConfig;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.GetLog;

import java.util.Hashtable;

public class PartDecryptModel extends BaseMessageModel {


	private String partT1;
	private String partT2;
	private String cipherEquipmentId;
	private String containerId;
	private String pin;

	private String logTag = "TAG.java";
	
	/**
	 * Parameter order matters here: containerId comes before pin, which is the reverse of
	 * PartSignModel's constructor.
	 */
	public PartDecryptModel(String cipherEquipmentId, String transactionId, Context context, boolean isTestApp, String fileHash, String containerId,String pin, String t1,  CryptoComponent crypto) {
		super(isTestApp);
		
		head.setTransactionID(transactionId);
        head.setActionCode("0");
        head.setMessageName("PartDecrypt");
        
        head.setTestAppFlag(isTestApp);
        
	   	//生成安全密钥 	       
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        AppConfig.saveKey(context, safeKey);
        head.setSafeKey(safeKey);
		
		this.containerId = containerId;
		this.cipherEquipmentId = cipherEquipmentId;
		this.pin = pin;
		this.partT1 = t1;
		this.cryptoComponent = crypto;		
	}
	
	@Override
	public String buildRequest() {
		// The key order must match the value order, since the two arrays are paired by index.
		String[] keys = new String[]{"CipherEquipmentID","ContainerId","T1","Pin"};
		String[] values = new String[]{cipherEquipmentId,containerId,partT1,pin};
			
		String resultXML = buildXml(keys, values);
		GetLog.ShowLog(logTag, "encode resultXml built", "I"); 
		byte[] cipher = cryptoComponent.EncryptByServerCert(resultXML.getBytes());	
		GetLog.ShowLog(logTag, "cipher=" + cipher, "D"); 
		// A null cipher means the request could not be built, and null is returned.
		if (cipher == null) {
			 GetLog.ShowLog(logTag, "encode EncryptByServerCert error", "E"); 
			 return null;
		}

		GetLog.ShowLog(logTag, "encode EncryptByServerCert resultXml=" + Base64.encodeToString(cipher, 0), "D"); 

		return Base64.encodeToString(cipher, 0);
	}
	
	@Override
	public void handleResponse(Hashtable<String, String> kvs) {
		super.handleResponse(kvs);
		
		// When the business code is not 0, T2 stays null, so getPartT2 returns null.
		if (getBusinessCode() == 0) {
			partT2 = kvs.get("T2");
			GetLog.ShowLog(logTag, "GetPartDecrypt T2 received", "I");
		}
	}
	public String getPartT2() {
		return partT2;
	}
}
