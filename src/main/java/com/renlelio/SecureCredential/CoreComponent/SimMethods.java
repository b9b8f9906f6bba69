/*
 * Implements CryptoComponent by sending PIN, business-key import, sign, decrypt, unlock and delete
 * calls to a secure element through a shared SecureBusinessManager session, and falling back to
 * the SoftMethods native library when the session throws SeException. Every other operation is
 * handed straight to SoftMethods. All state is static and shared by all callers. getInstance must
 * first return a non-null instance: it casts the application context to SeConnection, connects on
 * a background thread, and only then creates the session and softMethods, which stay null until
 * then.
 */
package com.renlelio.SecureCredential.CoreComponent;

import android.content.Context;

import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.base.se.ApduUtil;
import com.renlelio.base.se.SecureBusinessManager;
import com.renlelio.base.se.card.SeException;
import com.renlelio.base.se.card.SeConnection;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class SimMethods implements CryptoComponent {

	/**
	 * Log tag passed to every GetLog.ShowLog call in this class.
	 */
	private static String TAG = "SIMMethods";
	/**
	 * Set once in getInstance after the connection succeeds. Session-backed methods catch only
	 * SeException, so calling them before that throws NullPointerException.
	 */
	private static SecureBusinessManager session;
	/**
	 * The application context cast to SeConnection; connectTask reads it, and a null value makes
	 * the connect fail.
	 */
	private static SeConnection simService;
	/**
	 * Once set, getInstance returns it at once and ignores the context it is given, so no
	 * reconnect happens.
	 */
	static SimMethods instance = null;
	/**
	 * Target of every delegation and every software fallback; null until getInstance succeeds.
	 */
	static SoftMethods softMethods = null;
	/**
	 * Sent to unlockPin as the PIN that takes effect after a successful unlock.
	 */
	public static String DEFAULT_PIN = "123456";
	
	/**
	 * Passed to the SecureBusinessManager constructor; it is separate from the appId parameter of
	 * GetAppFingerprint.
	 */
	private static String appId = "12345678900000";

	/**
	 * Private, so getInstance is the only way to build an instance.
	 */
	private SimMethods() {}
	
	/**
	 * A shared static task, wrapped in a new FutureTask on each getInstance call, so retries can
	 * reuse it.
	 */
	private static Callable<Boolean> connectTask = new Callable<Boolean>() {

		// Runs on the thread started in getInstance and returns TRUE only if connectService
		// returns without throwing.
		@Override
		public Boolean call() throws Exception {
			// Lowers the priority of the connect thread only; the caller still blocks on its
			// result.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// A null simService skips the connect and yields FALSE, so getInstance returns null.
			if (simService != null) {
				try {
					simService.connectService();
					
					return Boolean.TRUE;
				} catch (SeException e) {
					GetLog.ShowLog(TAG, e.getMessage(), "E");
				}
			}
			return Boolean.FALSE;
		}

	};
	/**
	 * Returns null when the connect reports FALSE, and throws SecurityException when the cast
	 * fails or waiting on the connect throws.
	 */
	public static SimMethods getInstance(Context context){
		if(instance != null){
			GetLog.ShowLog(TAG, "has sim instance", "I");
			return instance;
		}
		try {
		
			// A ClassNotFoundException here is caught below in the same way as a failed cast.
			Class.forName("com.renlelio.base.se.card.SeConnection");
			
			// The app's Application object must be a SeConnection. Otherwise the ClassCastException is
			// caught and turned into a SecurityException.
			simService = (SeConnection) context.getApplicationContext();
			
		} catch (Exception e) {
			GetLog.ShowLog(TAG, e.getMessage(), "E");
			throw new SecurityException("Application创建失败");
		}
		try {
			FutureTask<Boolean> futureTask = new FutureTask<>(
					connectTask);
			new Thread(futureTask).start();
			// get blocks the calling thread until call() finishes. An exception thrown inside
			// call() comes back as an ExecutionException.
			boolean retConnect = futureTask.get();
			GetLog.ShowLog(TAG, "retConnect:"+retConnect, "D");
			// On failure nothing is cached, so the next getInstance call runs connectTask again on
			// a new FutureTask.
			if (!retConnect) {
				GetLog.ShowLog(TAG, "connect service fail", "D");
				return null;
			}
		} catch (Exception e) {
			// InterruptedException and ExecutionException both end up as this SecurityException.
			throw new SecurityException("打开机卡通道失败");
		}
		// Created only after the connection succeeded, so every session call assumes a connected
		// card service.
		session = new SecureBusinessManager(context, appId);
		softMethods = SoftMethods.getInstance();
		instance = new SimMethods();
		GetLog.ShowLog(TAG, "generate sim instance", "I");
		return instance;
	}
	SecureBusinessManager getSession(){
		return session;
	}

	@Override
	public String getLibVersion() {
		return softMethods.getLibVersion();
	}

	@Override
	public int InitSoComponent(String ip, String port, String caCertPath,
			String serverPubKeyPath) {
		return softMethods.InitSoComponent(ip, port, caCertPath, serverPubKeyPath);
	}

	@Override
	public int CloseSoComponent(String serverPubKeyPath) {
		return softMethods.CloseSoComponent(serverPubKeyPath);
	}

	public int importEncBusinessKeyPair(String businessID, int keyLen, byte[] encDevCert,
			byte[] encSignPrivateKey, byte[] encryptSessionPriKey,
			String tokenStoreName, String PIN, int cmdTag) {
		// A keyLen of 103 is rejected with -1 before the session is used, and no software fallback
		// is tried.
		if(keyLen == 103){
			GetLog.ShowLog(TAG, "ImportEncBusinessKeyPair err,not soprt sm2 algorithm", "E");
			return -1;
		}
		try {
			// login must come before both writes. The session key is written first, and the
			// private key is imported under the same tokenStoreName only if that write returns 0.
			getSession().login(businessID);
			
			int ret = getSession().writeSessionKey(tokenStoreName, ApduUtil.bytesToHex(encryptSessionPriKey, 0));
			if(ret!=0){
				GetLog.ShowLog(TAG, "decrypt sessionKey failed" , "E");
				// A non-zero card result is returned as it is. Only SeException leads to the
				// software path.
				return ret;
			}
			
			// encDevCert, PIN and cmdTag are not used on the card path; they only reach the
			// fallback.
			return getSession().importPrivateKey(tokenStoreName, ApduUtil.bytesToHex(encSignPrivateKey,0));
		} catch (SeException e) {
			GetLog.ShowLog(TAG, "improtEncryptCert error:" + e.getMessage(), "E");
			// The fallback always gets 0xCA as cmdTag, not the caller's cmdTag.
			return softMethods.ImportEncBusinessKeyPair(businessID, keyLen, encDevCert, encSignPrivateKey, encryptSessionPriKey, tokenStoreName, PIN, 0xCA);
		}
	}

	public byte[] signByBusinessKey(int keyLen, byte[] signedData, int hashAlg,
			String businessID, String tokenStoreName, String PIN)  {
		
		try {
			getSession().login(businessID);
			// The reply is a hex string that ends in a status word. For a 132-character reply with
			// error code 0, the first 128 characters decode to 64 bytes.
			String ret = getSession().sign(tokenStoreName, ApduUtil.bytesToHex(signedData, 0));
			int retRv = ApduUtil.getErrorCode(ret);
			// A card error returns null without the software fallback.
			if(retRv!=0){
				GetLog.ShowLog(TAG, "getSignature error:"+retRv, "D");
				return null;
			}else{
				// drop the trailing 4-character status word
				return ApduUtil.hexToBytes(ret.substring(0,ret.length()-4));
			}
		} catch (SeException e) {
			GetLog.ShowLog(TAG, "SignByBusinessKey error:" + e.getMessage(), "E");
			// keyLen, hashAlg and PIN are used only on this fallback path.
			return softMethods.SignByBusinessKey(keyLen, signedData, hashAlg, businessID, tokenStoreName, PIN);
		}
	}

	@Override
	public int VerifySigData(int keyLen, byte[] signedData, byte[] signedResult,
			byte[] pubkey) {
		return softMethods.VerifySigData(keyLen, signedData, signedResult, pubkey);
	}

	@Override
	public byte[] SymEncrypt(int alg, String cachePath, byte[] data) {
		return softMethods.SymEncrypt(alg, cachePath, data);
	}

	@Override
	public byte[] SymDecrypt(int alg, String cachePath, byte[] data) {
		return softMethods.SymDecrypt(alg, cachePath, data);
	}

	@Override
	public byte[] ExtPubKeyEncrypt(int alg, byte[] pubKey, byte[] data) {
		return softMethods.ExtPubKeyEncrypt(alg, pubKey, data);
	}

	public byte[] decryptByBusinessKey(int keyLen, String businessID, byte[] data,
			String tokenName, String PIN)  {
		// Same rejection of keyLen 103 as in the import, returning null with no fallback.
		if(keyLen == 103){
			GetLog.ShowLog(TAG, "DecryptByBusinessKey err,not soprt sm2 algorithm", "E");
			return null;
		}
		try {
			getSession().login(businessID);
			// The reply is checked and trimmed the same way as in signByBusinessKey.
			String ret = getSession().decrypt(tokenName, ApduUtil.bytesToHex(data, 0));
			int retRv = ApduUtil.getErrorCode(ret);
			if(retRv!=0){
				GetLog.ShowLog(TAG, "DecryptByBusinessKey err,code:"+retRv, "E");
				return null;
			}else{
				return ApduUtil.hexToBytes(ret.substring(0,ret.length()-4));
			}
		} catch (SeException e) {
			GetLog.ShowLog(TAG, "DecryptByBusinessKey error:" + e.getMessage(), "E");
			// PIN and keyLen are used only by this fallback.
			return softMethods.DecryptByBusinessKey(keyLen, businessID, data, tokenName, PIN);
		}
	}

	public byte[] GetHash(int hashAlg, byte[] hashData) {
		return softMethods.GetHash(hashAlg, hashData);
	}

	public byte[] GetCertItem(byte[] cert, int certItem) {
		return softMethods.GetCertItem(cert, certItem);
	}

	public byte[] EncryptByServerCert(byte[] data) {
		return softMethods.EncryptByServerCert(data);
	}

	/**
	 * A three-argument overload that is not part of CryptoComponent and forwards the cache path to
	 * the native overload.
	 */
	public int VerifyByServerCert(byte[] signedData, byte[] signedResult,
			String servicePublicKeyCache) {
		return softMethods.VerifyByServerCert(signedData, signedResult, servicePublicKeyCache);
	}

	@Override
	public byte[] SignatureByDevKey(byte[] data, int alg, String cachePath) {
		return softMethods.SignatureByDevKey(data, alg, cachePath);
	}

	@Override
	public byte[] DecryptByDevKey(byte[] data, int alg, String cachePath) {
		return softMethods.DecryptByDevKey(data, alg, cachePath);
	}

	@Override
	public int UnLockPin(String puk) {
		try {
			// The software fallback takes only puk, so DEFAULT_PIN matters only on the card path.
			return getSession().unlockPin(puk, DEFAULT_PIN);
		} catch (SeException e) {
			GetLog.ShowLog(TAG, "UnLockPin error:" + e.getMessage(), "E");
			return softMethods.UnLockPin(puk);
		}
	}

	public int deleteBusinessInfo(String businessID) {
		try {
			// The card result is returned as it is. On SeException, DeleteBussinessInfo is called
			// with the same businessID.
			return getSession().deleteBusiness(businessID);
		} catch (SeException e) {
			GetLog.ShowLog(TAG, "DeleteBussinessInfo error:" + e.getMessage(), "E");
			return softMethods.DeleteBussinessInfo(businessID);
		}
	}

	@Override
	public String GetAppFingerprint(int hashType, String appId, int deviceType) {
		return softMethods.GetAppFingerprint(hashType, appId, deviceType);
	}

	@Override
	public int CheckPin(String PIN, String PIN_File) {
		try {
			// PIN_File is used only by the software fallback.
			return getSession().verifyPin(PIN);
		} catch (SeException e) {
			GetLog.ShowLog(TAG, "CheckPin error:" + e.getMessage(), "E");
			return softMethods.CheckPin(PIN, PIN_File);
		}
		
	}

	@Override
	public byte[] GetSymKeyFromEnvelope(String PrivKey_file, int keyLen,
			byte[] key_envelope, String PIN) {
		return softMethods.GetSymKeyFromEnvelope(PrivKey_file, keyLen, key_envelope, PIN);
	}

	@Override
	public int DestroyAllKeys() {
		return softMethods.DestroyAllKeys();
	}

	@Override
	public int CheckApp(int appId, int hashType, String pack_name,
			String sig_sha256) {
		return softMethods.CheckApp(appId, hashType, pack_name, sig_sha256);
	}

	@Override
	public int ModifyUserPin(String PIN, String newPIN, String PIN_File) {
		try {
			// PIN_File is used only if changePin throws SeException.
			return getSession().changePin(PIN, newPIN);
		} catch (SeException e) {
			GetLog.ShowLog(TAG, "mod user pin error:"+e.getMessage(), "D");
			return softMethods.ModifyUserPin(PIN, newPIN, PIN_File);
		}
		
	}

	@Override
	public byte[] GenKeyPair(int keyLen, String fileName, String PIN) {
		return softMethods.GenKeyPair(keyLen, fileName, PIN);
	}

	@Override
	public byte[] ExportPublicKey(String fileName, boolean isSM2) {
		return softMethods.ExportPublicKey(fileName, isSM2);
	}

	@Override
	public int ImportEncKeyPair(String fileName, int keyLen,
			byte[] certDataPacket, byte[] keyDataPacket,
			String PIN, int isSM2) {
		return softMethods.ImportEncKeyPair(fileName, keyLen, certDataPacket, keyDataPacket, PIN, isSM2);
	}

	@Override
	public byte[] SignData(int hashType, byte[] signedData, String fileName,
			String PIN) {
		return softMethods.SignData(hashType, signedData, fileName, PIN);
	}

	@Override
	public byte[] DecryptData(int encLen, String fileName, byte[] dataToDecrypt,
			String PIN) {
		return softMethods.DecryptData(encLen, fileName, dataToDecrypt, PIN);
	}

	@Override
	public int VerifyByServerCert(byte[] signData, byte[] signature) {
		return softMethods.VerifyByServerCert(signData, signature);
	}

	public int DeleteContainer(String fileName) {
		return softMethods.DeleteContainer(fileName);
	}

	@Override
	public byte[] GetRandom(int randomLen) {
		return softMethods.GetRandom(randomLen);
	}

	@Override
	public int[] GetPINInfo(String PIN_File) {
		return softMethods.GetPINInfo(PIN_File);
	}

	@Override
	public byte[] SignDataWithThresholdPart(int hashType,
			byte[] signedData, String fileName, String PIN) {
		return softMethods.SignDataWithThresholdPart(hashType, signedData, fileName, PIN);
	}

	@Override
	public byte[] SignDataWithThresholdFull(int hashType,
			String fileName, String PIN, byte[] SignPartA, byte[] SignPartB,
			byte[] SignPartC) {
		return softMethods.SignDataWithThresholdFull(hashType, fileName, PIN, SignPartA, SignPartB, SignPartC);
	}

	@Override
	public byte[] DecryptThresholdPart(int keyLen,
			byte[] dataToEncrypt, String fileName, String PIN) {
		return softMethods.DecryptThresholdPart(keyLen, dataToEncrypt, fileName, PIN);
	}

	@Override
	public byte[] DecryptThresholdFull(int keyType,
			byte[] dataToDecrypt, String fileName, String PIN,
			byte[] PrivKeyPartB) {
		return softMethods.DecryptThresholdFull(keyType, dataToDecrypt, fileName, PIN, PrivKeyPartB);
	}
	/**
	 * Arguments are forwarded by position, so pinAndPuKLen, PinFile and PuKFile carry the
	 * interface's keyLen, fileName and PIN.
	 */
	@Override
	public byte[] GenThresholdKeyPair(int pinAndPuKLen, String PinFile,
			String PuKFile, byte[] PrivKeyPartC) {
		return softMethods.GenThresholdKeyPair(pinAndPuKLen, PinFile, PuKFile, PrivKeyPartC);
	}

}
