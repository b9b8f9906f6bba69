/*
 * Builds the encrypted "CreatePartPublicKey" request and reads the returned P1 value. The
 * constructor sets up the header, creates and saves a new AES safe key, and stores the container
 * ID, PIN, cipher equipment number and the device IMEI. buildRequest sends these four values as
 * encrypted, Base64-encoded XML, and handleResponse stores P1 once the base class reports business
 * code 0.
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

public class CreatePartPublicKeyModel extends BaseMessageModel {

	private String partP1;

	private String logTag = "GetPartPublicKeyModel";

	private String containerId;
	private String cipherEquipmentNum;
	private String serialNumber;
	private String pin;
	
	private SystemInfoUtil systemInfo; 

	/**
	 * The caller passes the PIN and the container and equipment identifiers; the serial number is
	 * not a parameter but is read from the device.
	 */
	public CreatePartPublicKeyModel(String transactionId, Context context,
			CryptoComponent crypto, boolean isTestApp, String containerId,String pin,String cipherEquipmentNum) {
		super(isTestApp);
		// 设置TransactionID,ActionCode
		head.setTransactionID(transactionId);
		head.setActionCode("0");
		head.setMessageName("CreatePartPublicKey");

		// 设置是否测试标识
		head.setTestAppFlag(isTestApp);

		// 生成安全密钥
		String safeKey = EncryptionUtil.getAutoCreateAESKey();
		AppConfig.saveKey(context, safeKey);
		head.setSafeKey(safeKey);
		
		systemInfo = new SystemInfoUtil(context);
		
		// The IMEI is sent under the "serialNumber" key.
		serialNumber = systemInfo.getIMEI();
		
		this.pin = pin;
		this.containerId = containerId;
		this.cipherEquipmentNum = cipherEquipmentNum;
		this.cryptoComponent = crypto;
	}
	
	@Override
	public String buildRequest() {
		// The four keys and four values are paired by index, so their order must stay the same.
		String[] keys = new String[]{"Pin","Containerid","cipherequipmentnum","serialNumber"};
		String[] values = new String[]{ pin,containerId,cipherEquipmentNum,serialNumber };

		String resultXML = buildXml(keys, values);

		GetLog.ShowLog(logTag, "encode resultXml built", "I");

		byte[] cipher = cryptoComponent.EncryptByServerCert(resultXML.getBytes());

		// If encryption fails, null is returned, and no request is built.
		if (cipher == null) {
			GetLog.ShowLog(logTag, "encode EncryptByServerCert error", "E");
			return null;
		}

		return Base64.encodeToString(cipher, 0);
	}
	
	@Override
	public void handleResponse(Hashtable<String, String> kvs) {
		super.handleResponse(kvs);
		// 业务结果Businesscode=0表示成功，读取P1
		if (getBusinessCode() == 0) {
			partP1 = kvs.get("P1");

			GetLog.ShowLog(logTag, "UpdateCertModel mSignCert==" + partP1, "I");
			GetLog.ShowLog(logTag, "UpdateCertModel head.result:" + head.getResult(), "D");
			GetLog.ShowLog(logTag, "UpdateCertModel BusinessCode:" + getBusinessCode(), "D");
		}
	}

	/**
	 * Returns null until a successful reply has been handled.
	 */
	public String getPartP1() {
		return partP1;
	}
	

}
