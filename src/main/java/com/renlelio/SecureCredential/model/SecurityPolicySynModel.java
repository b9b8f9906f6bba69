/*
 * Sends a digital envelope (symmetric key, public key and ciphertext) to the server in an
 * encrypted "DigitalEnvelopeAnalysis" message and keeps the ciphertext the server returns. The
 * constructor sets the header, creates and saves a fresh AES safe key, and stores the envelope
 * parts. buildRequest encrypts and Base64-encodes the XML; handleResponse reads "Ciphertext" from
 * the reply once the base class reports business code 0.
 */
package com.renlelio.SecureCredential.model;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.service.AppConfig;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

import java.util.Hashtable;

public class SecurityPolicySynModel extends BaseMessageModel {
	String appId = null;
	private SystemInfoUtil systeminfo;
    private String deviceId;
    private String symKey = null;
    private String publicKey = null;
    /**
     * This field holds the outgoing ciphertext, while responseCiphertext holds the one received,
     * and getCiphertext returns the received one.
     */
    private String ciphertext = null;
    
    
    String responseCiphertext = null;

	private String logTag = "SecurityPolicySynModel.java";

	/**
	 * Context comes first in this constructor, unlike the other models, which take the transaction
	 * ID first.
	 */
	public SecurityPolicySynModel(Context context, String transactionId,
			CryptoComponent crypto, boolean isTestApp, String appId, String symKey, String publicKey, String ciphertext) { 
		super(isTestApp);
		
		 // 设置TransactionID,ActionCode
        head.setTransactionID(transactionId);
        head.setActionCode("0");
        head.setMessageName("DigitalEnvelopeAnalysis");
        
        // 设置是否测试标识
        head.setTestAppFlag(isTestApp);
        
	   	//生成安全密钥 	       
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        AppConfig.saveKey(context, safeKey);
        head.setSafeKey(safeKey);
        
		this.appId = appId;	
		this.symKey = symKey;
	    this.publicKey = publicKey;
	    this.ciphertext = ciphertext;
		this.cryptoComponent = crypto;
	}

	@Override
	public String buildRequest() {
		 // Keys and values are paired by index in buildXml.
		 String[] keys = new String[]{"AppID", "SymKey", "PublicKey", "Ciphertext"};			
		String[] values = new String[]{appId,symKey,publicKey,ciphertext};
		String resultXML = buildXml(keys, values);
		GetLog.ShowLog(logTag, "encode resultXml built", "I"); 
		byte[] cipher = cryptoComponent.EncryptByServerCert(resultXML.getBytes());	
		GetLog.ShowLog(logTag, "cipher=" + cipher, "D"); 
		// A failed encryption yields a null request.
		if (cipher == null) {
			 GetLog.ShowLog(logTag, "encode EncryptByServerCert error", "E"); 
			 return null;
		}
		
		return Base64.encodeToString(cipher, 0);
	}
	
	@Override
	public void handleResponse(Hashtable<String, String> kvs) {
		super.handleResponse(kvs);
		//业务结果Businesscode=0表示成功，读取必要信息		
		if (getBusinessCode() == 0) {				
		
			responseCiphertext = kvs.get("Ciphertext");	
			
			GetLog.ShowLog(logTag, "SecurityPolicySynModel BusinessCode:" + getBusinessCode(), "D");
			GetLog.ShowLog(logTag, "密文  ciphertext:" + getCiphertext(), "D");
		}
	}
	
	/**
	 * Returns the server's ciphertext, not the one passed to the constructor.
	 */
	public String getCiphertext()
	{
		return responseCiphertext;
	}
}
