/*
 * Builds the encrypted "EraseResultSyn" message, which carries only the cipher equipment ID.
 * Unlike the other models here, the test-app flag is not a parameter, and handleResponse only logs
 * the business code.
 */
package com.renlelio.SecureCredential.model;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.service.AppConfig;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.GetLog;

import java.util.Hashtable;

public class EraseCertModel extends BaseMessageModel {
    private String cipherEquipmentId;//密码模块编号
    private String logTag = "TAG.java";
    
	public EraseCertModel(String transactionId,Context context,
			CryptoComponent crypto, String cipherequipmentnumber) {
		// False is passed both to the base constructor and to the header, so this message is
		// always built as a non-test one whatever the caller's setting.
		super(false);
		   // 设置TransactionID,ActionCode
        head.setTransactionID(transactionId);
        head.setActionCode("0");
        head.setMessageName("EraseResultSyn");
        
        // 设置是否测试标识
        head.setTestAppFlag(false);
        
	   	//生成安全密钥 	       
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        AppConfig.saveKey(context, safeKey);
        head.setSafeKey(safeKey);
        
        this.cipherEquipmentId=cipherequipmentnumber;
        
        GetLog.ShowLog(logTag,"EraseCertModel入参mCipherEquipmentID="+cipherEquipmentId, "I");

		this.cryptoComponent = crypto;
	}
	
	@Override
	public String buildRequest() {    	
		// A single key/value pair makes up the whole XML body.
		String[] keys = new String[]{"CipherEquipmentID"};
		
		String[] values = new String[]{cipherEquipmentId};
		
	    String resultXML = buildXml(keys, values);

		GetLog.ShowLog(logTag, "EraseCert encode入参 resultXml=" + resultXML, "I");
		byte[] cipher = cryptoComponent.EncryptByServerCert(resultXML.getBytes());

		// A failed encryption gives a null request, which the caller has to handle.
		if (cipher == null) {
			 GetLog.ShowLog(logTag, "encode EraseCert error", "E");
			 return null;
		}
		return Base64.encodeToString(cipher, 0);
	}
	
	@Override
	public void handleResponse(Hashtable<String, String> kvs) {
		// Nothing is read from the reply; callers judge the outcome from getBusinessCode after
		// this runs.
		super.handleResponse(kvs);
		
		GetLog.ShowLog(logTag, "EraseCert BusinessCode:" + getBusinessCode(), "D");
	}
	
}
