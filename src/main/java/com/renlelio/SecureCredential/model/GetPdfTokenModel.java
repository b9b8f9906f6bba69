/*
 * Requests a PDF decryption token for a file hash by sending the encrypted "GetPdfDecryptToken"
 * message. The constructor fills the header, creates and saves a new AES safe key, and stores the
 * app, user, business and file identifiers along with the device IMEI. buildRequest encrypts the
 * XML and Base64-encodes it; handleResponse keeps the token and its validity when the business
 * code is 0.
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

public class GetPdfTokenModel extends BaseMessageModel {
	private SystemInfoUtil systeminfo;
    private String imei;
    private String appId;
    private String fileHash;
    private String userId;
    private String businessId;
    private String pdfDecryptToken;
    private String pdfValidity;
    private String logTag = "GetPdfTokenModel.java";
	
	/**
	 * Note the parameter order: the test flag comes after appId, and businessid comes last, so
	 * positional calls must follow it.
	 */
	public GetPdfTokenModel (String transactionId,Context context, CryptoComponent crypto,String appId,boolean testApp,String userId,String fileHash,String businessid){
		super(testApp);
		head.setTransactionID(transactionId);
        head.setActionCode("0");
        head.setMessageName("GetPdfDecryptToken");
        
        head.setTestAppFlag(testApp);
        
	   	//生成安全密钥 	       
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        AppConfig.saveKey(context, safeKey);
        head.setSafeKey(safeKey);
        
        systeminfo = new SystemInfoUtil(context);
        imei = systeminfo.getIMEI();
        this.userId = userId;
        this.appId = appId;
        this.businessId = businessid;
        this.fileHash = fileHash;
		this.cryptoComponent = crypto;
	}
	
	@Override
	public String buildRequest() {
		 // The device IMEI is sent under "DevSerialID"; keys and values are paired by index.
		 String[] keys = new String[]{"AppID","DevSerialID","FileHash","UserID","BusinessId"};
		
			String[] values = new String[]{appId,imei,fileHash,userId,businessId};
				
			String resultXML = buildXml(keys, values);
			
			GetLog.ShowLog(logTag, "encode resultXml built", "I"); 

			byte[] cipher = cryptoComponent.EncryptByServerCert(resultXML.getBytes());

			// Returns null when server-certificate encryption yields nothing.
			if (cipher == null) {
				 GetLog.ShowLog(logTag, "encode EncryptByServerCert error", "E");
				 return null;
			}

			return Base64.encodeToString(cipher, 0);
	}
	
	@Override
	public void handleResponse(Hashtable<String, String> kvs) {
		super.handleResponse(kvs);
		// 业务结果Businesscode=0表示成功，读取PdfDecryptToken
		if (getBusinessCode() == 0) {
			pdfDecryptToken = kvs.get("PdfDecryptToken");
			pdfValidity = kvs.get("PdfValidity");

			
		}
		GetLog.ShowLog(logTag, "GetPdfTokenModel PdfDecryptToken结果" + (pdfDecryptToken != null), "I");
		GetLog.ShowLog(logTag, "GetPdfTokenModel head.result:" + head.getResult(), "D");
		GetLog.ShowLog(logTag, "GetPdfTokenModel BusinessCode:" + getBusinessCode(), "D");
	}
	
	/**
	 * The token and validity getters return null until a successful reply has been handled.
	 */
	public String getPdfDecryptToken() {
		return pdfDecryptToken;
	}
	
	public String getPdfValidity() {
		return pdfValidity;
	}
	
}
