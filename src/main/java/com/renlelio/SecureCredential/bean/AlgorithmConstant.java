/*
 * Integer algorithm identifiers grouped by hundreds (1xx asymmetric, 2xx symmetric, 3xx hash),
 * plus two small device core-type values that sit outside that scheme.
 */
package com.renlelio.SecureCredential.bean;

/**
 * 算法标识定义
 */
public class AlgorithmConstant {

    /**
     * 非对称算法
     */
    public static final int ASY_RSA                     = 101;
    public static final int ASY_SM2                     = 103;

    public static final int SM_SM2                      = 104;

    /**
     * 对称算法
     */
    public static final int SYM_AES                     = 201;
    public static final int SYM_SM4                     = 202;
    public static final int SYM_DES                     = 203;
    public static final int SYM_SM1                     = 206;

    /**
     * hash 算法
     */
    public static final int HASH_SM3                    = 301;
    /**
     * The PIN dialog tasks pass HASH_SM3 to CredentialService.digest when they hash an entered
     * PIN.
     */
    public static final int HASH_SHA1                   = 302;

    /*设备CoreType：软SDK*/
    public static final int CORETYPE_SOFT               = 1;
    /*设备CoreType：脱网SDK*/
    public static final int CORETYPE_SIM                = 2;
}
