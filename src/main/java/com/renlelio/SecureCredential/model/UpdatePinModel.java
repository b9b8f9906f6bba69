/*
 * Builds the encrypted "UpdatePin" message, which asks the server to replace the old PIN with a
 * new one for a given cipher equipment and container. The constructor sets the header, creates and
 * saves a fresh AES safe key, and stores the identifiers and both PINs. buildRequest encrypts the
 * XML with the server certificate and Base64-encodes it. This class does not override
 * handleResponse, so replies are handled by BaseMessageModel alone.
 */
package com.renlelio.SecureCredential.model;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.service.AppConfig;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

public class UpdatePinModel extends BaseMessageModel {
	private SystemInfoUtil systeminfo;
    private String imei;
    String appId = null;
    String osVersion = null;
    String manufacturer = null;
    String phoneModel = null;
    String subjectPublicKey = null;
    String androidVersion = null;
    String sdkVersion = null;    
    String signCert = null;
    String encryptCert = null;
    String encryptedPrivateKey = null;
    String encryptedSymKey = null;
    
    private String cipherEquipmentId;
    private String containerId;
    private String algorithm;
    private String notBefore;
    private String notAfter;
    private String username;
    private String cardType;
    private String cardNum;
    private String mobilePhone;
    private String address;
    private String postalCode;
    private String mail;
    private String province;
    private String city;
    private String unitName;
    private String userOrg;
    private String isSoftOrHard;
    private String caFlag;
    /**
     * pin is the new PIN and oldPin the current one; they go out under "Pin" and "OldPin".
     */
    private String pin;
    private String oldPin;
    
    private String logTag = "TAG.java";
    
	/**
	 * oldPin comes before pin in the parameters, so swapping the arguments would send the PINs
	 * reversed.
	 */
	public UpdatePinModel(String transactionId, Context context, String oldPin, String pin, String cipherEquipmentId, String containerId, CryptoComponent crypto,boolean isTestApp,String appId) {
		super(isTestApp);
		
        head.setTransactionID(transactionId);
        head.setActionCode("0");
        head.setMessageName("UpdatePin");
        
        head.setTestAppFlag(isTestApp);	       
        
	   	//生成安全密钥 	       
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        AppConfig.saveKey(context, safeKey);
        head.setSafeKey(safeKey);
        
		this.containerId = containerId;
		this.cipherEquipmentId = cipherEquipmentId;
		this.pin = pin;
		this.oldPin = oldPin;
		this.cryptoComponent = crypto;
	}
	
	@Override
	public String buildRequest() {
		 // The order here must match the values array, because buildXml pairs keys and values by
		 // index.
		 String[] keys = new String[]{"CipherEquipmentID","ContainerId","Pin","OldPin"};
			String[] values = new String[]{cipherEquipmentId,containerId,pin,oldPin}; 				
			String resultXML = buildXml(keys, values);
			GetLog.ShowLog(logTag, "encode resultXml built", "I"); 
			byte[] cipher = cryptoComponent.EncryptByServerCert(resultXML.getBytes());	
			GetLog.ShowLog(logTag, "cipher=" + cipher, "D"); 
			// If encryption fails, the method returns null and no request is sent.
			if (cipher == null) {
				 GetLog.ShowLog(logTag, "encode EncryptByServerCert error", "E"); 
				 return null;
			}
			GetLog.ShowLog(logTag, "encode EncryptByServerCert resultXml=" + Base64.encodeToString(cipher, 0), "E"); 
			// The Base64 form of the encrypted XML is the request body handed back to the caller.
			return Base64.encodeToString(cipher, 0);
	}
	
}
