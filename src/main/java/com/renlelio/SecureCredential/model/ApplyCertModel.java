/*
 * Builds the encrypted "CertApply" request that asks the server for a certificate, and reads the
 * issued certificates and keys from the reply. The constructor fills the message header, creates a
 * new AES safe key, and snapshots the user profile and device details into fields. buildRequest
 * then turns those fields into key/value XML, encrypts it with the server certificate and
 * Base64-encodes it. After the base class has parsed a reply, handleResponse copies the
 * certificate material out, and the getters expose it.
 */
package com.renlelio.SecureCredential.model;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.service.AppConfig;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

import java.util.Hashtable;

public class ApplyCertModel extends BaseMessageModel {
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
    
    private String logTag = "TAG.java";
    
	/**
	 * User fields are read once here, so later edits to the User object do not reach the request;
	 * the CryptoComponent passed in is the one buildRequest uses to encrypt.
	 */
	public ApplyCertModel(User user, String transactionId,Context context,
			CryptoComponent crypto, boolean isTestApp, String appId,
			String subjectPublicKey, String isSoftOrHard,
			String cipherEquipmentId, String algorithm,
			String containerId, String caFlag) {
		super(isTestApp);
		
		// 设置TransactionID,ActionCode
        head.setTransactionID(transactionId);
        head.setActionCode("0");
        head.setMessageName("CertApply");
        
        // 设置是否测试标识
        head.setTestAppFlag(isTestApp);
        
	   	//生成安全密钥 	       
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        AppConfig.saveKey(context, safeKey);
        head.setSafeKey(safeKey);
        
        // Device details are read once at construction; buildRequest sends these stored values and
        // does not query the device again.
        systeminfo = new SystemInfoUtil(context);
        androidVersion = systeminfo.AndroidVersion();
        osVersion =systeminfo.OSVersion();
        manufacturer = systeminfo.Manufactures();
        phoneModel =  systeminfo.PhonModels();
        this.subjectPublicKey = subjectPublicKey;
    	sdkVersion = systeminfo.SdkIn();
    	
    	imei = systeminfo.getIMEI();
		this.appId = appId;		
		this.containerId = containerId;
		this.isSoftOrHard = isSoftOrHard;
		this.cipherEquipmentId = cipherEquipmentId;
		this.username = user.getUsername();
		this.cardType = user.getCardtype();
		this.cardNum = user.getCardnum();
		this.mobilePhone = user.getMobilephone();
		this.address = user.getAddress();
		this.postalCode = user.getPostalcode();
		this.mail = user.getMail();
		this.province = user.getProvince();
		this.city = user.getCity();
		this.unitName = user.getUnitname();
		this.userOrg = user.getUserorg();
		this.algorithm = algorithm;
		this.caFlag = caFlag;
		this.cryptoComponent = crypto;
	}
	
	@Override
	public String buildRequest() {
		 // Keys and values are parallel arrays paired by index, so an entry added or moved in one
		 // must be matched in the other; both hold 29 entries.
		 String[] keys = new String[]{"appID","SerialNumber","CipherEquipmentID","OSVersion",
					"Manufacturers","PhonModels","ContainerId","IsSoftorHard","username","alg",
					"cardtype","cardnum","subjectpubkey","mobilephone","address","postalcode",
					"mail","province","city","unitname","userorg","notbefore","notafter","caflag",
					"extend1","extend2","extend3","extend4","extend5"};
				
				// The three device strings go through truncate with a limit of 50, and the five
				// extend slots are sent as empty strings.
				String[] values = new String[]{appId,imei,cipherEquipmentId,
						truncate(osVersion, 50),
						truncate(manufacturer, 50),
						truncate(phoneModel, 50),
						containerId,isSoftOrHard,username,algorithm,cardType,cardNum,
				        subjectPublicKey,mobilePhone,address,postalCode,mail,province,
				        city,unitName,userOrg,notBefore,notAfter,caFlag,"","","","","",};
				
			    String resultXML = buildXml(keys,values);
			    
				GetLog.ShowLog(logTag, "applycert encode resultXml built", "I");
				byte[] cipher = cryptoComponent.EncryptByServerCert(resultXML.getBytes());

				// A null result from encryption is passed on as a null request with no fallback,
				// so callers must check for null before sending.
				if (cipher == null) {
					 GetLog.ShowLog(logTag, "encode EncryptByServerCert error", "E");
					 return null;
				}

				return Base64.encodeToString(cipher, 0);
	}
	
	@Override
	public void handleResponse(Hashtable<String, String> kvs) {
		// The base class runs first because getBusinessCode below reads the result it parsed from
		// the reply.
		super.handleResponse(kvs);
		
		//业务结果Businesscode=0表示成功，读取数据		
		if (getBusinessCode() == 0) {					
			signCert = kvs.get("SignCert");
			encryptCert = kvs.get("EncryptCert");
			encryptedPrivateKey = kvs.get("EncryptedPrivateKey");
			encryptedSymKey = kvs.get("EncryptedSymKey");

			GetLog.ShowLog(logTag, "ApplyCertModel mSignCert==" + signCert, "I");
			GetLog.ShowLog(logTag, "ApplyCertModel mEncryptCert==" + encryptCert, "I");
			GetLog.ShowLog(logTag, "ApplyCertModel head.result:" + head.getResult(), "D");
			GetLog.ShowLog(logTag, "ApplyCertModel BusinessCode:" + getBusinessCode(), "D");
		}
	}
	
	/**
	 * This and the next three getters return null until handleResponse has seen a reply with
	 * business code 0.
	 */
	public String getSignCert() {
		return signCert;
	}
	
	public String getEncryptCert() { 
		return encryptCert;
	}
	
	public String getEncryptedPrivateKey() {
		return encryptedPrivateKey;
	}
	
	public String getEncryptedSymKey() {
		return encryptedSymKey;
	}
	
}
