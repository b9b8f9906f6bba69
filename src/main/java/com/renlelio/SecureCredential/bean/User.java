/*
 * Mutable bean with only the default constructor: a caller creates it, sets the fields it needs
 * and passes it on. Every field starts as null, and the example sets only the username.
 */
package com.renlelio.SecureCredential.bean;

/**
 * The certificate holder an app passes to applyCert.
 */
public class User {

	private String username;
	/**
	 * cardtype and cardnum are free text; nothing here checks their format or that both are set.
	 */
	private String cardtype;
	private String cardnum;
	/**
	 * mobilephone and postalcode are kept as Strings, so leading zeros and separators survive.
	 */
	private String mobilephone;
	private String address;
	private String postalcode;
	private String mail;
	private String province;
	private String city;
	private String unitname;
	private String userorg;

	public String getUsername() {
		return username;
	}

	/**
	 * Setters accept any value, null included, and do no checking; the last call wins.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getUserorg() {
		return userorg;
	}

	public void setUserorg(String userorg) {
		this.userorg = userorg;
	}
}
