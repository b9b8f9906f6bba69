/*
 * Maps server error codes, given as decimal strings, to the short negative codes the interface
 * returns. forInterface parses the string and switches on the constants below. Codes with the same
 * cause from different interfaces collapse to one value: every appId-not-exist code becomes -18,
 * and both user-not-exist codes become -16.
 */
package com.renlelio.SecureCredential.utils;

/**
 * 错误码转化类
 *
 */
public class ErrorCodeConversion {
	
	// 公共错误码
	private static final int SUCCESS = 0; // 成功
	private static final int PARAM_ERROR = 100000; // 入参错误
	private static final int DAO_ERROR = 900000; // dao层错误
	private static final int SERVICE_ERROR = 900001; // service层错误
	
	// checkCaSdkStatus接口错误码
	private static final int POLICYSYN_APPID_NOT_EXIST = 200000; //appId不存在
	private static final int POLICYSYN_USER_NOT_EXIST= 200001; //用户无记录
	private static final int POLICYSYN_USERSTATUS_NOT_COMM= 200002; //用户状态不正常
	private static final int POLICYSYN_CERT_NOT_EXIST= 200003; //证书未申请
	private static final int POLICYSYN_NEED_MODIFY_PIN = 200004;   // 需要修改口令
	private static final int POLICYSYN_IN_MODIFYING = 200005;   // 口令修改中
	
	
	
	private static final int POLICYSYN_CERT_PAST_EXIST= 200006; //证书已过期
	
	
	
	// applyAppCaFile接口错误码
	private static final int APPLYAPPCERT_APPID_NOT_EXIST = 300000; //appId不存在
	private static final int APPLYAPPCERT_APPLYCERT_FAIL = 300001; //申请证书失败
	
	// updateCaFile接口错误码
	private static final int PINSTATUSCHANGE_APPID_NOT_EXIST = 500000; //appId不存在
	private static final int PINSTATUSCHANGE_USER_NOT_EXIST = 500001; //用户不存在
	
	// 口令修改接口错误码
	private static final int PINSMODIFY_APPID_NOT_EXIST = 600000; //appId不存在

	public static String forInterface(String code) {
		// Null or empty input gives -1, the same as an unknown code, and parsing is never
		// attempted.
		if (null == code || "".equals(code)) {
			return "-1";
		}

		String retCode;

		// Integer.valueOf throws NumberFormatException for non-numeric text such as 12a, and
		// nothing catches it here. For example, 200003 matches POLICYSYN_CERT_NOT_EXIST and
		// returns -26.
		switch (Integer.valueOf(code)) {
		case SUCCESS:
			retCode = "0";
			break;
		case PARAM_ERROR:
			retCode = "-3";
			break;
		case POLICYSYN_APPID_NOT_EXIST:
			retCode = "-18";
			break;
		case POLICYSYN_USER_NOT_EXIST:        //用户不存在
			retCode = "-16";
			break;
		case POLICYSYN_USERSTATUS_NOT_COMM:      // 用户状态不是正常
			retCode = "-17";
			break;
		case POLICYSYN_CERT_NOT_EXIST:      // 证书未申请
			retCode = "-26";
			break;
		case POLICYSYN_CERT_PAST_EXIST:      // 证书已过期
			retCode = "-27";
			break;
		case APPLYAPPCERT_APPID_NOT_EXIST:      // appId不存在
			retCode = "-18";
			break;
		case PINSTATUSCHANGE_APPID_NOT_EXIST:      // appId不存在
			retCode = "-18";
			break;
		case PINSTATUSCHANGE_USER_NOT_EXIST:        //用户不存在
			retCode = "-16";
			break;
		case PINSMODIFY_APPID_NOT_EXIST:      // appId不存在
			retCode = "-18";
			break;
		// Any code with no case, including 900000, 900001, 200004, 200005 and 300001, maps to -1.
		default:
			retCode = "-1";
			break;
		}
		return retCode;
	}

}
