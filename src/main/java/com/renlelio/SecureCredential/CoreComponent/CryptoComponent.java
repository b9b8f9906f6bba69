package com.renlelio.SecureCredential.CoreComponent;

/**
 * Implemented by SoftMethods as native calls and by SimMethods, which mostly delegates to
 * SoftMethods. CryptographicFactory hands instances out as this type, so callers see only these
 * methods. Business-key operations need the concrete class.
 */
public interface CryptoComponent {

	/*鉴权*UnLockPIN
	 * Return 0:成功
	 * Return Other 失败 
	 * */
	public int UnLockPin(String puk);
	/*鉴权*GetAppFingerprint
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public String GetAppFingerprint(int hashType, String appId, int deviceType);
	/*鉴权*CheckPin
	 * Return 0:成功
	 * Return Other 失败 
	 * */
	public int CheckPin(String PIN, String PIN_File);
	/*鉴权*GetSymKeyFromEnvelope
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] GetSymKeyFromEnvelope(String PrivKey_file, int keyLen, byte[] key_envelope, String PIN); 
	/*鉴权*InitComponent
	 * Return 0:成功
	 * Return Other 失败 
	 * */
	public int InitSoComponent(String ip, String port, String caCertPath, String serverPubKeyPath);
	/*鉴权*CloseComponent
	 * Return 0:成功
	 * Return Other 失败 
	 * */
	public int CloseSoComponent(String serverPubKeyPath);
	/*鉴权*DestroyAllKeys
	 * Return 0:成功
	 * Return Other 失败 
	 * */
	public int DestroyAllKeys();
	/*鉴权*CheckApp
	 * Return 0:成功
	 * Return Other 失败 
	 * */
	public int CheckApp(int appId, int hashType, String pack_name, String sig_sha256);
	/*鉴权*ModifyUserPin
	 * Return 0:成功
	 * Return Other 失败 
	 * */
	public int ModifyUserPin(String PIN, String newPIN, String PIN_File);
	
	/*密钥管理*GenKeyPair  //鉴权
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] GenKeyPair(int keyLen, String fileName, String PIN);
	/*密钥管理*ExportPublicKey //未鉴权
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] ExportPublicKey(String fileName, boolean isSM2);
	/*密钥管理*ImportEncKeyPair //鉴权
	 * Return 0:成功
	 * Return Other 失败 
	 * */
	public int ImportEncKeyPair(String fileName, int keyLen,
			byte[] certDataPacket, byte[] keyDataPacket,
			String PIN, int isSM2);
	/*数字签名解密*SignData //鉴权
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] SignData(int hashType,  byte[] signedData,  String fileName, String PIN);
	/*验证签名*verifySigData  //未鉴权
	 * Return 0:成功
	 * Return Other 失败 
	 * */
	public int VerifySigData(int signLen,  byte[] dataToEncrypt,  byte[] signature,  byte[] ExportDevPublicKey);
	/*对称加密*SymEncrypt  //未鉴权
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] SymEncrypt(int encLen, String sessionKey,  byte[] dataToEncrypt);
	/*对称加解密*SymDecrypt //未鉴权
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] SymDecrypt(int encLen, String sessionKey,  byte[] dataToEncrypt);
	/*公钥加解密*extPublicKeyEncrypt  //未鉴权
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] ExtPubKeyEncrypt(int encLen,  byte[] publicKey,  byte[] dataToEncrypt);
	/*数字签名解密*decryptData  //鉴权
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] DecryptData(int encLen,  String fileName,  byte[] dataToDecrypt, String PIN);
	/*获得随机数*getRandom  //未鉴权
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] GetRandom(int randomLen);	
	/*获得用户口令信息*getPINInfo  //未鉴权
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public int[] GetPINInfo(String PIN_File);	
	/**
	 * Two-argument form. SoftMethods also declares a three-argument VerifyByServerCert outside
	 * this interface, and SimMethods has it too.
	 */
	public int VerifyByServerCert(byte[] signData,  byte[] signature);
	public byte[] SignatureByDevKey(byte[] data,  int hashType,  String fileName);
	public byte[] DecryptByDevKey(byte[] MessageFramwork,  int hashType,  String fileName);
	
	public String getLibVersion();

	/**
	 * Both implementations pass the data and PIN unchanged to the native layer, and no Java code
	 * combines the threshold parts.
	 */
	public byte[] SignDataWithThresholdPart(int hashType,byte[] signedData,String fileName,String PIN);

	/*SignDataWithThresholdFull
	 * Return !=null:成功
	 * Return =null 失败 
	 * */
	public byte[] SignDataWithThresholdFull(int hashType,String fileName,String PIN,byte[] SignPartA,byte[] SignPartB,byte[] SignPartC);

	public byte[] DecryptThresholdPart(int keyLen,byte[] dataToEncrypt,String fileName,String PIN);

	public byte[] DecryptThresholdFull(int keyType,byte[] dataToDecrypt,String fileName,String PIN,byte[] PrivKeyPartB);
	
	/**
	 * SoftMethods names these parameters pinAndPuKLen, cachePath, cachePath1, PrivKeyPartC. Only
	 * position carries over, so PIN here arrives there as cachePath1.
	 */
	public byte[] GenThresholdKeyPair(int  keyLen, String fileName, String PIN, byte[] PrivKeyPartC);

	/*证书解析*GetCertItem: 1 version, 2 serial, 3 subject, 4 issuer, 5 notAfter, 6 notBefore, 7 public key
	 * Return !=null:成功
	 * Return =null 失败
	 * */
	public byte[] GetCertItem(byte[] cert, int certItem);

	/*密钥管理*DeleteContainer
	 * Return 0:成功
	 * Return Other 失败
	 * */
	public int DeleteContainer(String fileName);

	/*摘要*GetHash: 301 SM3, 302 SHA-1
	 * Return !=null:成功
	 * Return =null 失败
	 * */
	public byte[] GetHash(int hashAlg, byte[] hashData);
}
