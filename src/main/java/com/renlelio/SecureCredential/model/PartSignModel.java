/*
 * Runs the server half of a split signature. It sends Q1 and the exponent with the cipher
 * equipment ID, container ID and PIN in an encrypted "PartSign" message, and receives s2, s3 and
 * r. The constructor sets the header and a fresh, saved AES safe key. buildRequest encrypts the
 * XML with the server certificate and Base64-encodes it; handleResponse keeps the three results
 * after the base class reports business code 0.
 */
package com.renlelio.SecureCredential.model;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.service.AppConfig;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.GetLog;

import java.util.Hashtable;

public class PartSignModel extends BaseMessageModel {

	private String cipherEquipmentId;
	private String containerId;
	private String pin;

	private String logTag = "TAG.java";
	private String partS2;
	private String partS3;
	private String partR;
	/**
	 * partQ1 and exponent are public, so any change made before buildRequest runs changes what is
	 * sent.
	 */
	public String partQ1;
	public String exponent;
	
	/**
	 * Unlike PartDecryptModel, pin comes before containerId in this parameter list.
	 */
	public PartSignModel(String cipherEquipmentId, String transactionId, Context context, boolean isTestApp, String fileHash, String partQ1, String exponent,String pin, String containerId,  CryptoComponent crypto) {
		super(isTestApp);
		
		head.setTransactionID(transactionId);
        head.setActionCode("0");
        head.setMessageName("PartSign");
        
        head.setTestAppFlag(isTestApp);
        
	   	//生成安全密钥 	       
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        AppConfig.saveKey(context, safeKey);
        head.setSafeKey(safeKey);
   
		this.partQ1 = partQ1;
		this.exponent =exponent;
		this.containerId = containerId;
		this.cipherEquipmentId = cipherEquipmentId;		
		this.pin = pin;
		this.cryptoComponent = crypto;		
	}
	
	@Override
	public String buildRequest() {
		    GetLog.ShowLog(logTag, "ciperDeviceId：" + cipherEquipmentId, "E"); 
		    GetLog.ShowLog(logTag, "containerId：" + containerId, "E");
		    GetLog.ShowLog(logTag, "Q1：" + partQ1, "E");
		    GetLog.ShowLog(logTag, "e：" + exponent, "E");
		 // The exponent goes out under the key "e" and the PIN under lowercase "pin"; the values
		 // are paired with the keys by index.
		 String[] keys = new String[]{"CipherEquipmentID","ContainerId","Q1","e","pin"};
		 String[] values = new String[]{cipherEquipmentId,containerId,partQ1,exponent,pin};
			
		String resultXML = buildXml(keys, values);
		GetLog.ShowLog(logTag, "encode resultXml built", "I"); 
		byte[] cipher = cryptoComponent.EncryptByServerCert(resultXML.getBytes());	
		GetLog.ShowLog(logTag, "cipher=" + cipher, "D"); 
		// If encryption returns null, the method returns null instead of a request string.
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
		
		// The reply keys are lowercase "s2", "s3" and "r"; all three are read only on business
		// code 0.
		if (getBusinessCode() == 0) {			
			partS2 = kvs.get("s2");
			partS3 = kvs.get("s3");
			partR = kvs.get("r");
			GetLog.ShowLog(logTag, "GetPartSign s2 received", "I");
			GetLog.ShowLog(logTag, "GetPartSign s3 received", "I");
			GetLog.ShowLog(logTag, "GetPartSign r received", "I");
		}
	}
	/**
	 * These three getters return null until a successful reply has been handled.
	 */
	public String getPartS2() {
		return partS2;
	}
	public String getPartS3() {
		return partS3;
	}
	public String getPartR() {
		return partR;
	}
}
