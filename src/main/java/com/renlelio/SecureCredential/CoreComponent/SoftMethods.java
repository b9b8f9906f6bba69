/*
 * Binds CryptoComponent and extra entry points to the native CoreCpt library. Every method except
 * getInstance is a JNI native declaration, so the meaning of arguments, return codes and null
 * results lies in the native code. One instance is built during class initialisation, and its
 * constructor loads the library. Any first use of the class, including its static natives,
 * therefore loads CoreCpt, and an UnsatisfiedLinkError comes out of that first use. SimMethods
 * uses the business-key, server-certificate and fingerprint entry points beyond the interface as
 * software fallbacks, and CryptographicFactory returns this instance directly.
 */
package com.renlelio.SecureCredential.CoreComponent;

public class SoftMethods implements CryptoComponent {
	
	

	/**
	 * Created eagerly, so the library loads exactly once per class loader.
	 */
	private static SoftMethods jni = new SoftMethods();
	private SoftMethods(){
		System.loadLibrary("CoreCpt");
	}
	/**
	 * Always returns the same instance; SimMethods and CryptographicFactory share it.
	 */
	public static SoftMethods getInstance(){
		return jni;
	}
	
	/**
	 * Parameter names differ from the interface, but JNI binding and Java overriding match by
	 * position and type, so alg receives hashType and cachePath receives fileName.
	 */
	@Override
	public native byte[] SignDataWithThresholdPart(int alg,byte[] signedData,String cachePath,String PIN);
	@Override
	public native byte[] SignDataWithThresholdFull(int alg,String cachePath,String PIN,byte[] SignPartA,byte[] SignPartB,byte[] SignPartC);
	@Override
	public native byte[] DecryptThresholdPart(int alg,byte[] data,String cachePath,String PIN);
	@Override
	public native byte[] DecryptThresholdFull(int alg,byte[] data,String cachePath,String PIN,byte[] decryptPartB);
	@Override
	public native int InitSoComponent( String ip, String port, String caCertPath, String software_token);
	@Override
	public native int CloseSoComponent(String software_token);
	@Override
	public native byte[] GenKeyPair(int keyLen, String fileName, String PIN);
	public native byte[] GetBusinessPublicKey(int keyLen,String businessID,String PIN);
	/**
	 * SimMethods calls this as its fallback and always passes 0xCA as cmdTag.
	 */
	public native int ImportEncBusinessKeyPair(String businessID,int keyLen,byte[] encDevCert,byte[] encSignPrivateKey,byte[] encryptSessionPriKey,String tokenStoreName,String PIN,int cmdTag);
	public native byte[] SignByBusinessKey(int keyLen,byte[] signedData,int hashAlg,String businessID,String tokenStoreName,String PIN);
	@Override
	public native int VerifySigData(int keyLen, byte[] signedData,byte[] signedResult, byte[] pubkey);
	@Override
	public native byte[] SymEncrypt(int alg, String cachePath, byte[] data);
	@Override
	public native byte[] SymDecrypt(int alg, String cachePath, byte[] data);
	@Override
	public native byte[] ExtPubKeyEncrypt(int alg, byte[] pubKey,byte[] data);
	public native byte[] DecryptByBusinessKey(int keyLen,String businessID,byte[] data,String tokenName,String PIN);
	public native byte[] GetHash(int hashAlg, byte[] hashData);
	public native byte[] GetCertItem(byte[] cert, int certItem);
	public native byte[] EncryptByServerCert(byte[] data);//公钥证书加密
	/**
	 * Overloads the two-argument interface form at 633 with a cache-path argument.
	 */
	public native int VerifyByServerCert(byte[] signedData,byte[] signedResult,String servicePublicKeyCache);//公钥证书验签
	@Override
	public native byte[] SignatureByDevKey(byte[] signedData, int alg, String cachePath);
	@Override
	public native byte[] DecryptByDevKey(byte[] data, int alg, String cachePath);
	public native int SetCRL(byte[] crllist, int listItems, String cachePath);
	public native byte[] SM2EncryptByPubkey(byte[] publicKey, byte[] data);	//公钥加密
	public native byte[] SM2EncryptByCert(byte[] cert, byte[] data);	//公钥证书加密
	public native byte[] SM3Hash(byte[] data); //SM3摘要
	/**
	 * Static natives need no instance, but calling them still runs class initialisation and so
	 * loads the library.
	 */
	public native static byte[] SM4SymEncrypt(String keyCache,byte[] data);//SM4对称加密
	public native static byte[] SM4SymDecrypt(String keyCache,byte[] data);//SM4对称解密
	@Override
	public native String getLibVersion();
	public native int ServerCommCertValidationJni(String path);	//通信证书标识验证
	public native int SaveServerSigCertJni(String Cert, String keyStoreNae);
	public native int ServerSignatureVerifyJni(String signature,String data,String cert);
	public native String GetAppFingerprintJni(int hashAlg, String helloHash);//返回应用指纹
	public native int SaveUserCertJni(String Cert, String keyStoreNae);
	public native byte[] protocolEncrypt(byte[] data, String pubCachePath, String priCachePath, String PIN);	//通信所用加密方式
	public native byte[] SymDecryptEX(int alg,String cachePath,String data);
	
	@Override
	public native int UnLockPin(String puk);

	public native int DeleteBussinessInfo(String businessID);

	@Override
	public native String GetAppFingerprint(int hashAlg, String helloHash,int flag);

	@Override
	public native int CheckPin(String pin, String cachePath);

	@Override
	public native byte[] GetSymKeyFromEnvelope(String cachePath, int DecType,byte[] envelope, String PIN);

	@Override
	public native int DestroyAllKeys();

	@Override
	public native int CheckApp(int productID, int appID, String appKey,String needInit);

	@Override
	public native int ModifyUserPin(String oldPIN, String newPIN, String cachePath);

	@Override
	public native byte[] ExportPublicKey(String fileName, boolean needPin);

	@Override
	public native int ImportEncKeyPair(String fileName, int keyLen,byte[] certDataPacket, byte[] keyDataPacket,String inputPIN, int otherKeyLen);

	@Override
	public native byte[] SignData(int alg, byte[] data, String cachePath,String inputPIN);

	@Override
	public native byte[] DecryptData(int alg, String cachePath, byte[] data,String inputPIN);

	@Override
	public native int VerifyByServerCert(byte[] data, byte[] signature);

	public native int DeleteContainer(String cachePath);

	@Override
	public native byte[] GetRandom(int randomLen);

	@Override
	public native int[] GetPINInfo(String cachPath);

	@Override
	public native byte[] GenThresholdKeyPair(int pinAndPuKLen,String cachePath, String cachePath1, byte[] PrivKeyPartC);

}
