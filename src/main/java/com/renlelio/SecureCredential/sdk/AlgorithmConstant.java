package com.renlelio.SecureCredential.sdk;

/**
 * Values are passed as plain ints, so each must stay distinct within its group. CERT_TYPE_* is a
 * separate 0/1 scale.
 */
public class AlgorithmConstant {
	public static final int SYM_SM4 = 101;		//sm4 算法
	public static final int SYM_DES = 102;		//DES
	public static final int ASY_SM2 = 202;		//sm2 算法
	public static final int ASY_RSA = 201;		//rsa 算法
	
	
	public static final int ECB = 111;		//ECB 模式
	public static final int SM3_WITH_SM2 = 401;  // 用sm2的密钥做SM3预处理Z后的SM3摘要
	
	
	public static final int CERT_TYPE_SIG = 0;		//签名证书
	public static final int CERT_TYPE_ENCRYPT = 1;		//加密证书
	
}
