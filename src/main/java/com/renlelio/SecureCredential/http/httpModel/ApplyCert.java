/*
 * No setters: the constructor copies 32 strings in order, handing the first three to RequestHead
 * and filling the remaining fields one to one. CertHttpClient serialises all of them, inherited
 * fields included, to JSON keyed by the field names.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request of applyAppCaFile (HttpRequestAddress.APPLYAPPCERT).
 */
public class ApplyCert extends RequestHead {

	private String appId;
	private String caFlag;
	private String serialNumber;
	private String cipherEquipmentId;
	private String devSysLevel;
	private String devFactoryName;
	private String devFactoryModels;
	private String containerId;
	private String isSoftOrHard;
	private String username;
	private String algorithm;
	private String cardType;
	private String cardNum;
	private String publicKey;
	private String mobilePhone;
	private String address;
	private String postalCode;
	private String mail;
	private String province;
	private String city;
	private String unitName;
	private String userOrg;
	private String reserve1;
	private String reserve2;
	private String reserve3;
	private String reserve4;
	private String reserve5;
	private String reserve6;
	private String reserve7;

	/**
	 * Every parameter is a String in one long positional list, so two swapped arguments compile
	 * silently and send wrong values; check the call against the field order. Null is accepted,
	 * and default Gson leaves null fields out of the JSON.
	 */
	public ApplyCert(String requestTime, String sid, String testFlag, String appId, String caFlag,
			String serialNumber, String cipherEquipmentId, String devSysLevel, String devFactoryName,
			String devFactoryModels, String containerId, String isSoftOrHard, String username,
			String algorithm, String cardType, String cardNum, String publicKey, String mobilePhone,
			String address, String postalCode, String mail, String province, String city,
			String unitName, String userOrg, String reserve1, String reserve2, String reserve3,
			String reserve4, String reserve5, String reserve6, String reserve7) {
		// Stores the three header values shared by every request; Java requires this call first.
		super(requestTime, sid, testFlag);
		this.appId = appId;
		this.caFlag = caFlag;
		this.serialNumber = serialNumber;
		this.cipherEquipmentId = cipherEquipmentId;
		this.devSysLevel = devSysLevel;
		this.devFactoryName = devFactoryName;
		this.devFactoryModels = devFactoryModels;
		this.containerId = containerId;
		this.isSoftOrHard = isSoftOrHard;
		this.username = username;
		this.algorithm = algorithm;
		this.cardType = cardType;
		this.cardNum = cardNum;
		this.publicKey = publicKey;
		this.mobilePhone = mobilePhone;
		this.address = address;
		this.postalCode = postalCode;
		this.mail = mail;
		this.province = province;
		this.city = city;
		this.unitName = unitName;
		this.userOrg = userOrg;
		// reserve1 to reserve7 are passed through untouched; this class gives them no meaning.
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
		this.reserve5 = reserve5;
		this.reserve6 = reserve6;
		this.reserve7 = reserve7;
	}
}
