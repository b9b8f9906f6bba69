/*
 * Produces random strings for keys and request values from the lazily created shared crypto
 * component's random bytes, rounding odd lengths up to even, so 5 becomes 6.
 */
package com.renlelio.SecureCredential.service;

import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.CoreComponent.CryptographicFactory;
import com.renlelio.base.se.LogHelper;

public class RandomKeyGenerator {
    private static CryptoComponent coreComponent;
    private static String logTag = "SIDUnique_Tag.java";
    /**
     * @param len  生成随机数的长度
     */
    public static String generateRandomString(int len){
        if (coreComponent == null)
            coreComponent= CryptographicFactory.getComponent();
        if (len%2!=0)
            len+=1;
        LogHelper.d(logTag,"随机数长度：" + len);
        return new String(coreComponent.GetRandom(len));
    }

}
