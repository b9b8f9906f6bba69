/*
 * Wraps one shared native crypto component with the certificate, key, PIN, signing and decryption
 * flows of an Android credential SDK. Most operations follow the same pattern. They read the
 * stored cipher device id from AppConfig, build a request model from a 17-digit timestamp, a
 * random session id and the testMode flag as text, and send it through CertHttpClient with the
 * static appKey. The transport code and business code are then mapped through ResultUtil into
 * lastResult. Certificates live in AppConfig under tags built by encryptContainerTag and
 * signContainerTag, and listContainers parses those keys back out of the preferences file.
 * Key-touching calls also write risk events through SqliteLogHelper, which postLogs later
 * aggregates and uploads, and queue SynCertRecord reports on a BackgroundTask. The component,
 * appKey, testMode, checkAppId, lastResult, PIN error counters and device_type are static, so
 * every instance shares them and configure must run before any network call.
 */
package com.renlelio.SecureCredential.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.CoreComponent.CryptographicFactory;
import com.renlelio.SecureCredential.CoreComponent.SimMethods;
import com.renlelio.SecureCredential.algorithm.AlgorithmProvider;
import com.renlelio.SecureCredential.algorithm.AsymAlgorithm;
import com.renlelio.SecureCredential.algorithm.SymAlgorithm;
import com.renlelio.SecureCredential.bean.AlgorithmConstant;
import com.renlelio.SecureCredential.bean.CertInfo;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.net.BackgroundTask;
import com.renlelio.SecureCredential.net.CertHttpClient;
import com.renlelio.SecureCredential.net.CertHttpException;
import com.renlelio.SecureCredential.http.base.HttpRes;
import com.renlelio.SecureCredential.http.base.Risk;
import com.renlelio.SecureCredential.http.httpModel.ApplyCert;
import com.renlelio.SecureCredential.http.httpModel.ChangePin;
import com.renlelio.SecureCredential.http.httpModel.DigitalEnvelopeAnalysis;
import com.renlelio.SecureCredential.http.httpModel.EraseCert;
import com.renlelio.SecureCredential.http.httpModel.GetPartDecrypt;
import com.renlelio.SecureCredential.http.httpModel.GetPartPublicKey;
import com.renlelio.SecureCredential.http.httpModel.GetPartSign;
import com.renlelio.SecureCredential.http.httpModel.PostLog;
import com.renlelio.SecureCredential.http.httpModel.SecurityPolicySyn;
import com.renlelio.SecureCredential.http.httpModel.SynCertRecord;
import com.renlelio.SecureCredential.http.httpModel.UpdateCert;
import com.renlelio.SecureCredential.http.httpModel.UpdateCertStatus;
import com.renlelio.SecureCredential.sdk.SDKImpl;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.utils.ErrorCodeConversion;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;
import com.renlelio.SecureCredential.util.SecuritySm2;
import com.renlelio.SecureCredential.util.SqliteLogHelper;
import com.renlelio.SecureCredential.util.StringUtil;
import com.renlelio.SecureCredential.util.SystemInfoUtil;
import com.renlelio.base.se.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CredentialService{
	private static String logTag = "BaseService";

	private Context context;

	/**
	 * Shared by every instance; the first constructor call fills it from CryptographicFactory, and
	 * all later instances reuse that same component.
	 */
	private static CryptoComponent coreComponent = null;

	private SystemInfoUtil systemInfo = null;

	/**
	 * Result code of the most recent operation from any instance, read through getLastResult.
	 * Several methods return early without touching it, so it can still hold an older call's code.
	 */
	private static int lastResult;

	/**
	 * Set by configure and passed as the key to every CertHttpClient.request and BackgroundTask.
	 * With the default empty value, requests go out with an empty key.
	 */
	public static String appKey = "";

	public static int timeout = 1000;

	/**
	 * Sent to the server as the text "true" or "false" in every request model, built by string
	 * concatenation.
	 */
	public static boolean testMode = true;

	/**
	 * Counts PIN failures reported as -13 during sign; recordPinRisk starts logging event "1" once
	 * it exceeds 4. Nothing in this class resets it, so the count lasts for the process lifetime.
	 */
	private static int signPinErrorCount = 0;

	/**
	 * Same as signPinErrorCount but bumped by asyDecrypt; recordPinRisk logs event "2" once it
	 * exceeds 4.
	 */
	private static int decryptPinErrorCount = 0;

	/**
	 * Application id from configure. It is written into risk records, and sign and asyDecrypt take
	 * its length for their session ids, so those paths need configure to have run first.
	 */
	public static String checkAppId;

	/**
	 * Starts as the soft core type and is switched to the SIM type by the constructor. It decides
	 * whether ICCID replaces the stored cipher device id and is sent to the server as text.
	 */
	private static int device_type = AlgorithmConstant.CORETYPE_SOFT;

	/**
	 * Per-instance SQLite helper for risk events; each insertRecord in this class is followed by
	 * closeDB, so every insert reopens the database.
	 */
	private SqliteLogHelper logHelper;

	public CredentialService(Context context) {
		// Lazy creation keeps a single component for the whole process; later constructors skip
		// the factory.
		if (CredentialService.coreComponent == null) {
			CredentialService.coreComponent = CryptographicFactory
					.getComponent();
		}
		// Runs on every construction but can only promote device_type to SIM, never back to soft,
		// because the component is fixed once created.
		if (CredentialService.coreComponent instanceof SimMethods) {
			CredentialService.device_type = AlgorithmConstant.CORETYPE_SIM;
		}
		this.context = context;
		// systemInfo and logHelper are bound to this instance's context, unlike the static
		// component.
		systemInfo = new SystemInfoUtil(context);
		logHelper = new SqliteLogHelper(this.context);
	}

	/**
	 * Writes all four values into static fields, so one call reconfigures every CredentialService
	 * instance. appKey and testMode are read when each request is built, so calls made before
	 * configure use the defaults.
	 */
	public void configure(String app_id, String app_key, int time_out,
			boolean mode_test) {
		CredentialService.appKey = app_key;
		CredentialService.timeout = time_out;
		CredentialService.testMode = mode_test;
		CredentialService.checkAppId = app_id;
	}

	public int checkDeviceChange(boolean isContainCiperId) {
		// result is never changed below, so the return value is whatever
		// ResultUtil.CoreComponentResultCheck maps 0 to, whether or not keys were destroyed.
		int result = 0;
		String saveSerialNumber_md5 = AppConfig.getSerialNumberMd5(context);
		// With no stored hash nothing happens, and nothing is saved either. The first baseline
		// hash must therefore be stored elsewhere before this check can ever detect a change.
		if ((null != saveSerialNumber_md5)
				&& !saveSerialNumber_md5.equals("")) {
			if (!systemInfo.SerialNumberMD5(isContainCiperId).equals(
					saveSerialNumber_md5)) {
				GetLog.ShowLog(logTag, "init:设备信息发生改变，清除证书", "I");
				// Keys are destroyed before the new hash is saved. The return code of
				// destroyAllKeys is ignored, so the new hash is stored even if destruction failed.
				destroyAllKeys();
				AppConfig.saveSerialNumberMd5(context,
						systemInfo.SerialNumberMD5(isContainCiperId));
			}
		}
		result = ResultUtil.CoreComponentResultCheck(result);
		return result;
	}

	public HttpRes securityPolicySync(String appId, boolean flag, String soft_pkgname) {
		// Reset to 0 up front; failure paths that only change the returned HttpRes leave it at 0.
		lastResult = 0;
		String ciperDeviceId = AppConfig.getCipherDeviceId(context);
		// An empty stored id on a soft device sends "" to the server. On a SIM device the ICCID is
		// used instead, and a null ICCID aborts with null and lastResult -36.
		if ((ciperDeviceId == null) || (ciperDeviceId.equals(""))) {
			ciperDeviceId = "";
			if (device_type == AlgorithmConstant.CORETYPE_SIM) {
				ciperDeviceId = systemInfo.getSimIccid();
				if (ciperDeviceId == null) {
					lastResult = -36;
					GetLog.ShowLog(logTag, "init error:" + lastResult, "E");
					return null;
				}
			}
		}
		GetLog.ShowLog(logTag, "initService,ciperDeviceId =" + ciperDeviceId,
				"D");
		// The session id length copies the app id length; for example a 6-character appId yields a
		// 6-character random sId.
		String sId = RandomKeyGenerator.generateRandomString(appId.length());
		String serialNumber = systemInfo.getIMEI();
		CertHttpClient chc = new CertHttpClient();
		String reqDateTime = currentTimestamp();
		GetLog.ShowLog(logTag, "cipherEquipmentID申请" + ciperDeviceId, "d");
		GetLog.ShowLog(logTag, "serialNumber申请" + serialNumber, "d");
		SecurityPolicySyn securityPolicySyn = new SecurityPolicySyn(
				reqDateTime, sId, testMode + "", appId, serialNumber,
				ciperDeviceId, flag + "", device_type + "", context.getPackageName());
		HttpRes result = null;
		// Only CertHttpException is caught. A non-numeric business code makes Integer.parseInt
		// throw NumberFormatException, which propagates to the caller.
		try {
			result = chc.request(context, securityPolicySyn, appKey);
			int code = result.getErrorCode();
			GetLog.ShowLog(logTag, "code-->" + code, "d");
			if (code == 0) {
				String business = result.getBody().getBusinessCode();
				// The business code goes through ErrorCodeConversion.forInterface before parsing,
				// unlike the other methods, which use ResultUtil.businessCheck.
				lastResult = Integer.parseInt(ErrorCodeConversion.forInterface(business));
				GetLog.ShowLog(logTag, "business-->" + business, "d");
				if (lastResult == 0) {
					String appStatus = result.getBody().getAppStatus();
					String cipherEquipmentStatus = result.getBody()
							.getCipherEquipmentStatus();
					String devStatus = result.getBody().getDevStatus();
					String cipherEquipmentId = result.getBody()
							.getCipherEquipmentId();
					GetLog.ShowLog(logTag, "cipherEquipmentID返回"
							+ cipherEquipmentId, "d");

					// If any one of the three status fields equals "3", all keys, certificates and
					// app info are wiped. This calls coreComponent.DestroyAllKeys directly, so it
					// also clears app info, which destroyAllKeys does not.
					if (cipherEquipmentStatus.equals("3")
							|| devStatus.equals("3") || appStatus.equals("3")) {

						coreComponent.DestroyAllKeys();
						AppConfig.clearCerts(context);
						AppConfig.clearAppInfo(context);
					}
					// The business description is stored only when the mapped business result is
					// 0.
					AppConfig.saveBusinessDesc(context, result.getBody()
							.getBusinessDesc());
				}
			} else {
				// On a non-zero transport code the returned HttpRes is rewritten to -1, so callers
				// lose the original transport code.
				result.setErrorCode(-1);
			}
		} catch (CertHttpException e) {
			// On exception a fresh HttpRes with a null body is returned; callers must check the
			// error code before reading the body.
			result = new HttpRes(-1, null);
		}
		GetLog.ShowLog(logTag, "securityPolicySyn iResult = " + lastResult, "V");
		return result;
	}

	/**
	 * Gathers the app files directory, the installed APK path and a phone string (IMEI, plus IMSI
	 * when present) and hands them to the native init. Lookup failures return -1 or -22 before the
	 * component is touched.
	 */
	public int initSoComponent(String appId) {
		String app_path = context.getFilesDir().getPath();
		String apk_path;
		try {
			apk_path = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			GetLog.ShowLog(logTag, "get apk path error:" + e1.getMessage(), "E");
			return -1;
		} // 获取该应用的安装路径

		if ((apk_path == null) || (apk_path.equals(""))) {
			GetLog.ShowLog(logTag, "the apk_path is null", "E");
			return -22;
		}

		String imei = systemInfo.getIMEI();
		String imsi = systemInfo.getIMSI();
		String iPhoneInfo = imei;
		if (imsi != null) {
			iPhoneInfo += imsi;
		}

		int init_resultCodeCore = coreComponent.InitSoComponent(appId,
				app_path, iPhoneInfo, apk_path);

		GetLog.ShowLog(logTag, "jni;So初始化返回结果：" + init_resultCodeCore, "D");
		int init_result = ResultUtil
				.CoreComponentResultCheck(init_resultCodeCore);

		// Both 0 and -24 count as acceptable outcomes. Any other mapped code records risk event
		// "4", but only when a cipher device id is stored.
		if (init_result != 0
				&& init_result != -24) {

			GetLog.ShowLog(logTag, "init error init_resultCode is :"
					+ init_result, "E");
			String cipherDeviceId = AppConfig.getCipherDeviceId(context);

			String time_start = currentTimestamp();

			if (cipherDeviceId != null) {
				logHelper.insertRecord(
						"4", time_start,
						appId, cipherDeviceId, this.getDeviceId());
				logHelper.closeDB();
				GetLog.ShowLog(logTag, "initService,风控事件4", "V");
			}
		}
		return init_result;
	}

	/**
	 * Creates a key pair in container key, requests certificates for it, then imports the returned
	 * encryption key pair and stores both certificates. The SM_SM2 path is two-party: the server
	 * supplies P1 and GenThresholdKeyPair combines it locally. Other algorithms use GenKeyPair
	 * alone. Every attempt that gets past key generation and device checks logs risk event "6".
	 */
	public ResultVo applyCert(User user, String appId, String password,
			int algor, int keyFlag, String type, String key) {
		// Starts at -1 so that a CertHttpException from the apply request, which is only printed,
		// still reports -1.
		lastResult = -1;
		ResultVo mResultVo = new ResultVo();
		// A missing container id is replaced by a random string as long as appId, and that id is
		// returned in the ResultVo.
		if(null==key||key.isEmpty()){
			key= RandomKeyGenerator.generateRandomString(appId.length());
		}
		if (null == key) {
			mResultVo.setResultCode(-2);
			return mResultVo;
		}
		mResultVo.setContainerId(key);

        Log.i("TAG",key+"容器ID");
		byte[] pubkey = null;

		// The PIN given to the native component is the SM3 digest of the password, Base64-encoded
		// with flag 2 (the same value as base64Flags). The raw password itself is never handed
		// over.
		String pin = Base64.encodeToString(
				digest(
						AlgorithmConstant.HASH_SM3,
						password.getBytes()), 2);
		// Algorithm code sent to the server: "2" for either SM2 variant and "1" for anything else.
		// For example, ASY_SM2 through GenKeyPair and SM_SM2 through GenThresholdKeyPair both end
		// up as "2".
		String algorTemp = "1";
		if (algor == AlgorithmConstant.SM_SM2) {
			String sid = RandomKeyGenerator.generateRandomString(appId.length());
			String ciperDeviceId = AppConfig.getCipherDeviceId(context);
			String serialNumber = systemInfo.getIMEI();
			GetLog.ShowLog(logTag, "once,门限算法入参SID" + sid, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参appID" + appId, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参ciperDeviceId" + ciperDeviceId,
					"E");
			GetLog.ShowLog(logTag, "once,门限算法入参pin", "E");
			GetLog.ShowLog(logTag, "once,门限算法入参containerId" + key, "E");

			CertHttpClient chc = new CertHttpClient();
			String reqDateTime = currentTimestamp();
			GetPartPublicKey getPartPublicKeyReq = new GetPartPublicKey(
					reqDateTime, sid, testMode + "", key, pin, ciperDeviceId,
					serialNumber);
			try {
				HttpRes result = chc
						.request(context, getPartPublicKeyReq, appKey);
				int code = result.getErrorCode();
				if (code == 0) {
					String business = result.getBody().getBusinessCode();
					// Integer.valueOf throws NumberFormatException for a non-numeric business
					// code; only CertHttpException is caught here.
					int partkeyresult = Integer.valueOf(business);
					if (partkeyresult == 0) {
						String partpubKey = result.getBody().getP1();
						GetLog.ShowLog(logTag, "once,门限算法部分公钥"
								+ partpubKey, "E");

						if (null != partpubKey) {
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值执行语句1", "E");
							byte[] partpubKey_b = Base64.decode(partpubKey,
									2);
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值1--"
									+ partpubKey_b, "E");
							GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参pin", "E");
							GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参containerId"
									+ key, "E");
							GetLog.ShowLog(logTag,
									"once,核心组件门限算法生成密钥对入参partpubKey.getBytes()"
											+ partpubKey_b, "E");
							// The container and PIN must be the same ones later passed to
							// SignDataWithThresholdPart and DecryptThresholdPart. Those calls
							// address this key by container id alone.
							byte[] kp = coreComponent.GenThresholdKeyPair(
									AlgorithmConstant.ASY_SM2, pin,
									key, partpubKey_b);
							GetLog.ShowLog(logTag,
									"once,核心组件门限算法返回值2--"
											+ new String(Base64.encode(kp,
													2)), "E");
							algorTemp = "2";
							// The raw key returned by the component is DER-encoded with
							// SecuritySm2 before it is sent.
							pubkey = SecuritySm2.sm2PubKeyDerEncode(kp);
							GetLog.ShowLog(logTag, "once,applyCertPubKey"
									+ pubkey, "E");
							String pubKeyString2 = new String(Base64.encode(
									pubkey, 2));
							GetLog.ShowLog(logTag, "once,base64,pubKey="
									+ pubKeyString2, "E");
							if (null == pubkey) {
								lastResult = -2;
								GetLog.ShowLog(logTag,
										"Generate KeyPair error,mResult :"
												+ lastResult, "E");
								mResultVo.setResultCode(lastResult);
								return mResultVo;
							}
						}
					} else {
						// Unlike generateKeyPair, a non-zero partial-key business code is mapped
						// through ResultUtil.businessCheck before it is returned.
						lastResult = ResultUtil
								.businessCheck(partkeyresult);
						mResultVo.setResultCode(lastResult);
						GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = "
								+ lastResult, "V");
						return mResultVo;
					}
				} else {
					lastResult = -1;
					mResultVo.setResultCode(lastResult);
					GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = "
							+ lastResult, "V");
					return mResultVo;
				}
			} catch (CertHttpException e) {
				lastResult = -1;
				mResultVo.setResultCode(lastResult);
				GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = "
						+ lastResult, "V");
				return mResultVo;
			}
		} else {
			// Local generation: only ASY_SM2 output is DER-encoded; for other algorithms the
			// component's bytes are sent as the public key unchanged.
			byte[] kp = coreComponent.GenKeyPair(algor, pin, key);
			GetLog.ShowLog(logTag, "jni非门限;生成业务密钥对返回结果：" + new String(kp), "E");
			if (algor == AlgorithmConstant.ASY_SM2) {
				algorTemp = "2";
				pubkey = SecuritySm2.sm2PubKeyDerEncode(kp);
				String pubKeyString2 = new String(Base64.encode(pubkey,
						2));
				GetLog.ShowLog(logTag, "once,base64,pubKey=" + pubKeyString2,
						"E");
			} else {
				pubkey = kp;
			}

			if (null == pubkey) {
				lastResult = -2;
				GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :"
						+ lastResult, "E");
				mResultVo.setResultCode(lastResult);
				return mResultVo;
			}

			GetLog.ShowLog(logTag, "jni非门限执行结束", "E");
		}
		String pubKeyString = new String(Base64.encode(pubkey, base64Flags));
		GetLog.ShowLog(logTag, "sendApplyCertReq, publicKeyBase64="
				+ pubKeyString + "; length=" + pubKeyString.length(), "D");
		String ciperDeviceId = AppConfig.getCipherDeviceId(context);
		String product;
		// The SIM product code "2" also replaces the cipher device id with the ICCID. That id is
		// sent in the request and is also used in the certificate tags, so later lookups on a SIM
		// device must use the same id. A null ICCID returns -38.
		if (device_type == AlgorithmConstant.CORETYPE_SIM) {
			product = "2";
			ciperDeviceId = systemInfo.getSimIccid();
			if (ciperDeviceId == null) {
				mResultVo.setResultCode(-38);
				return mResultVo;
			}
		} else {
			product = "1";
		}
		if (getDeviceId() == null) {
			mResultVo.setResultCode(-20);
			return mResultVo;
		}
		String sId = RandomKeyGenerator.generateRandomString(appId.length());

		GetLog.ShowLog(logTag, "applycert证书入参 ciperDeviceId" + ciperDeviceId, "E");
		GetLog.ShowLog(logTag, "applycert证书入参 ciperDeviceId--" + ciperDeviceId,
				"E");
		GetLog.ShowLog(logTag, "applycert证书入参 SID--" + sId, "E");
		GetLog.ShowLog(logTag, "applycert证书入参 mTestAppFlag--" + testMode,
				"E");
		GetLog.ShowLog(logTag, "applycert证书入参 appID--" + appId, "E");
		GetLog.ShowLog(logTag,
				"applycert证书入参 publicKeyBase64--" + pubKeyString, "E");
		GetLog.ShowLog(logTag, "applycert证书入参 isSoftorHard--" + product, "E");
		GetLog.ShowLog(logTag, "applycert证书入参 ciperDeviceId--" + ciperDeviceId,
				"E");
		GetLog.ShowLog(logTag, "applycert证书入参 algor--" + algorTemp, "E");
		GetLog.ShowLog(logTag, "applycert证书入参 containerId--" + key, "E");
		GetLog.ShowLog(logTag, "applycert证书入参 caFlag--" + type, "E");
		String requestTime = currentTimestamp();
		String serialNumber = systemInfo.getIMEI();
		// The trailing empty strings fill the remaining ApplyCert fields with blanks; the user's
		// fields are passed in the order ApplyCert's constructor expects.
		ApplyCert applyCert = new ApplyCert(requestTime, sId, testMode + "",appId,type,
				serialNumber, ciperDeviceId,
				systemInfo.OSVersion(), "", systemInfo.PhonModels(),
				key, product, user.getUsername(), algorTemp,
				user.getCardtype(), user.getCardnum(), pubKeyString,
				user.getMobilephone(), user.getAddress(),
				user.getPostalcode(), user.getMail(), user.getProvince(),
				user.getCity(), user.getUnitname(), user.getUserorg(), "", "", "", "", "", "", "");
		CertHttpClient chc = new CertHttpClient();
		try {
			HttpRes res = chc.request(context, applyCert, appKey);
			int code = res.getErrorCode();
			// The tags are built before the response is checked, using the same ciperDeviceId the
			// request carried.
			String encryptCertTag = encryptContainerTag(appId, ciperDeviceId,
					key);
			String signCertTag = signContainerTag(appId, ciperDeviceId, key);
			mResultVo.setCipherDeviceId(ciperDeviceId);
			if (code == 0) {
				int business = Integer.parseInt(res.getBody().getBusinessCode());
				lastResult = ResultUtil.businessCheck(business);
				GetLog.ShowLog(logTag, "businessCode" + business, "d");
				if (lastResult == 0) {
					String encryptCert = res.getBody().getEncryptCert();
					String signatureCert = res.getBody().getSignCert();
					mResultVo.setEncryptCert(encryptCert);
					mResultVo.setSignatureCert(signatureCert);
					String encryptedSymKey = res.getBody().getEncryptedSymKey();
					if ((encryptedSymKey != null)
							&& (!encryptedSymKey.equals(""))) {
						Base64.decode(encryptedSymKey.getBytes(), base64Flags);
					}
					String encryptedPrivateKey = res.getBody()
							.getEncryptedPrivateKey();
					// The private key arrives encrypted and is imported together with the decoded
					// encryption certificate, using keyFlag as the last argument. Certificates and
					// the algorithm are stored only when the import returns 0; otherwise
					// lastResult becomes -1 and nothing is saved.
					int rlt = coreComponent.ImportEncKeyPair(pin,
							algor,
							Base64.decode(
									encryptCert.getBytes(),
									base64Flags),
							Base64.decode(
									encryptedPrivateKey.getBytes(),
									base64Flags), key, keyFlag);
					GetLog.ShowLog(logTag, "Result--------------->" + rlt, "D");
					if (rlt != 0) {
						GetLog.ShowLog(logTag, "result != SDKErrorCode.SUCCESS", "d");
						lastResult = -1;
					} else {
						AppConfig.saveCert(context, encryptCert, encryptCertTag);
						AppConfig.saveCert(context, signatureCert, signCertTag);
						AppConfig.saveAlgorithm(context, key, algor);
					}
				}
			} else {
				// Transport failures go through ResultUtil.NetResultCheck, while business codes go
				// through businessCheck.
				lastResult = ResultUtil.NetResultCheck(code);
			}
		} catch (CertHttpException e) {
			e.printStackTrace();
		}

		// Risk event "6" is written for success and failure alike, keyed by checkAppId rather than
		// the appId argument.
		String time_end = currentTimestamp();
		logHelper.insertRecord("6",
				time_end, CredentialService.checkAppId, ciperDeviceId,
				getDeviceId());
		logHelper.closeDB();
		GetLog.ShowLog(logTag, "sendApplyCertReq,风控事件6", "D");
		mResultVo.setResultCode(lastResult);
		GetLog.ShowLog(logTag, "SendApplyCertRequest iResult = " + lastResult, "V");
		return mResultVo;
	}

	/**
	 * Base64 flag used for certificates and keys in this class; it has the same value as the
	 * literal 2 passed to Base64 elsewhere.
	 */
	private int base64Flags = 2;

	/**
	 * Creates a key pair like applyCert, without a certificate request. It stores an empty
	 * signature certificate under the container's tag, records the algorithm, and returns the
	 * Base64 public key. key must be non-null because isEmpty is called on it directly.
	 */
	public ResultVo generateKeyPair(String appId, int algor, String password,
			String cipherEquipmentId, String key) {
		lastResult = 0;
		ResultVo mResultVo = new ResultVo();
		if (key.isEmpty()) {
			key = RandomKeyGenerator.generateRandomString(appId.length());
		}
		mResultVo.setContainerId(key);
		byte[] pubkey = null;

		String pin = Base64.encodeToString(
				digest(
						AlgorithmConstant.HASH_SM3,
						password.getBytes()), 2);
		String algorTemp = "1";

		if (algor == AlgorithmConstant.SM_SM2) {
			String sid = RandomKeyGenerator.generateRandomString(appId.length());
			// The partial-key request uses the stored cipher device id, but the tag at the end
			// uses the cipherEquipmentId argument. The two must match for getCert or updateCert to
			// find the entry.
			String ciperDeviceId = AppConfig.getCipherDeviceId(context);
			GetLog.ShowLog(logTag, "once,门限算法入参SID" + sid, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参appID" + appId, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参ciperDeviceId" + ciperDeviceId,
					"E");
			GetLog.ShowLog(logTag, "once,门限算法入参pin", "E");
			GetLog.ShowLog(logTag, "once,门限算法入参containerId" + key, "E");
			CertHttpClient chc = new CertHttpClient();
			String reqDateTime = currentTimestamp();
			String serialNumber = systemInfo.getIMEI();
			GetPartPublicKey getPartPublicKeyReq = new GetPartPublicKey(
					reqDateTime, sid, testMode + "", key, pin, ciperDeviceId,
					serialNumber);
			try {
				HttpRes result = chc
						.request(context, getPartPublicKeyReq, appKey);
				int code = result.getErrorCode();
				if (code == 0) {
					String business = result.getBody().getBusinessCode();
					int partkeyresult = Integer.valueOf(business);
					if (partkeyresult == 0) {
						GetLog.ShowLog(logTag, "once,门限算法部分公钥"
								+ result.getBody().getP1(), "E");
						if (null != result.getBody().getP1()) {
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值执行语句1", "E");
							byte[] partpubKey_b = Base64.decode(result
									.getBody().getP1(), 2);
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值1--"
									+ partpubKey_b, "E");
							GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参pin", "E");
							GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参containerId"
									+ key, "E");
							GetLog.ShowLog(logTag,
									"once,核心组件门限算法生成密钥对入参partpubKey.getBytes()"
											+ partpubKey_b, "E");
							byte[] kp = coreComponent.GenThresholdKeyPair(
									AlgorithmConstant.ASY_SM2, pin,
									key, partpubKey_b);
							GetLog.ShowLog(logTag,
									"once,核心组件门限算法返回值2--"
											+ new String(Base64.encode(kp,
													2)), "E");
							algorTemp = "2";
							pubkey = SecuritySm2.sm2PubKeyDerEncode(kp);
							GetLog.ShowLog(logTag, "once,applyCertPubKey"
									+ pubkey, "E");
							String pubKeyString2 = new String(Base64.encode(
									pubkey, 2));
							GetLog.ShowLog(logTag, "once,base64,pubKey="
									+ pubKeyString2, "E");
							if (null == pubkey) {
								lastResult = -2;
								GetLog.ShowLog(logTag,
										"Generate KeyPair error,mResult :"
												+ lastResult, "E");
								mResultVo.setResultCode(lastResult);
								GetLog.ShowLog(logTag,
										"CreatePartPublicKey iResult = " + lastResult, "V");
								return mResultVo;
							}
						}
					} else {
						// The server's business code is returned as is, without
						// ResultUtil.businessCheck.
						lastResult = partkeyresult;
						mResultVo.setResultCode(lastResult);
						GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = "
								+ lastResult, "V");
						return mResultVo;
					}
				} else {
					lastResult = -1;
					mResultVo.setResultCode(lastResult);
					GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = "
							+ lastResult, "V");
					return mResultVo;
				}
			} catch (CertHttpException e) {
				lastResult = -1;
				mResultVo.setResultCode(lastResult);
				GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = "
						+ lastResult, "V");
				return mResultVo;
			}
		} else {
			byte[] kp = coreComponent.GenKeyPair(algor, pin, key);
			GetLog.ShowLog(logTag, "jni非门限;生成业务密钥对返回结果：" + new String(kp), "E");
			if (algor == AlgorithmConstant.ASY_SM2) {
				algorTemp = "2";
				pubkey = SecuritySm2.sm2PubKeyDerEncode(kp);
				String pubKeyString2 = new String(Base64.encode(pubkey,
						2));
				GetLog.ShowLog(logTag, "once,base64,pubKey=" + pubKeyString2,
						"E");
			} else {
				pubkey = kp;
			}

			if ((null == pubkey)) {
				lastResult = -2;
				GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :"
						+ lastResult, "E");
				// This failure returns null rather than a ResultVo, so callers must null-check
				// before reading a result code.
				return null;
			}

			GetLog.ShowLog(logTag, "jni非门限执行结束", "E");
		}
		mResultVo.setResultCode(lastResult);
		String publicKeyBase64 = new String(Base64.encode(pubkey,
				base64Flags));
		mResultVo.setPublicKey(publicKeyBase64);

		String signCertTag = signContainerTag(appId, cipherEquipmentId, key);
		// The empty string marks a container that has keys but no certificate. listContainers
		// reports such an entry as "false", and updateCert rejects it with -18.
		AppConfig.saveCert(context, "", signCertTag);
		AppConfig.saveAlgorithm(context, key, algor);
		GetLog.ShowLog(logTag, "sendApplyCertReq, publicKeyBase64="
				+ publicKeyBase64 + "; length=" + publicKeyBase64.length(), "D");
		return mResultVo;
	}

	/**
	 * Renews the certificate of an existing container: it reads the stored signature certificate,
	 * extracts its serial and public key, and sends them with UpdateCert. The returned encryption
	 * key pair is imported and both certificates are replaced. The algor argument must equal the
	 * algorithm saved for the container, otherwise -52 is returned.
	 */
	public ResultVo updateCert(String appId, String password, String containerId,
			int algor) {
		lastResult = 0;
		ResultVo mResultVo = new ResultVo();

		if (algor != AppConfig.getAlgorithm(context, containerId)) {
			GetLog.ShowLog(logTag, "算法不匹配", "D");
			mResultVo.setResultCode(-52);
			return mResultVo;
		}

		String cipherDeviceId = AppConfig.getCipherDeviceId(context);
		if (cipherDeviceId == null) {
			mResultVo.setResultCode(-38);
			return mResultVo;
		}
		String encryptCertTag = encryptContainerTag(appId, cipherDeviceId,
				containerId);
		String signCertTag = signContainerTag(appId, cipherDeviceId,
				containerId);
		GetLog.ShowLog(logTag, "sigCertTag:" + signCertTag, "I");
		String cert = AppConfig.getCert(context, signCertTag);
		if ("".equals(cert)) {
			mResultVo.setResultCode(-18);
			return mResultVo;
		}
		GetLog.ShowLog(logTag, "sigCert:" + cert, "I");
		// The stored certificate text is decoded as Base64 inside analysisCert; a missing public
		// key item leaves getPubkey null and yields -19 below.
		CertInfo certInfo = analysisCert(cert.getBytes());
		String certSN = certInfo.getCertSN();
		GetLog.ShowLog(logTag, "certSN:" + certSN, "I");
		String quePublicKey = certInfo.getPubkey();
		if (quePublicKey == null) {
			mResultVo
					.setResultCode(-19);
			return mResultVo;
		}
		byte[] pubKey_b = null;
		String algorTemp = "1";
		// Both SM2 variants re-wrap the certificate's public key in DER, mirroring how the key was
		// sent at apply time; other algorithms send the decoded key bytes unchanged.
		if ((algor == AlgorithmConstant.ASY_SM2)
				|| (algor == AlgorithmConstant.SM_SM2)) {
			algorTemp = "2";
			pubKey_b = SecuritySm2.sm2PubKeyDerEncode(Base64.decode(
					quePublicKey, base64Flags));
			String pubKeyString2 = new String(Base64.encode(pubKey_b,
					2));
			GetLog.ShowLog(logTag, "once,base64,pubKey=" + pubKeyString2, "E");

		} else {
			pubKey_b = Base64.decode(quePublicKey, base64Flags);
		}
		String publicKey = new String(Base64.encode(pubKey_b, 2));
		GetLog.ShowLog(logTag, "publicKey:" + publicKey, "I");
		String sId = RandomKeyGenerator.generateRandomString(appId.length());

		CertHttpClient chc = new CertHttpClient();
		String reqDateTime = currentTimestamp();
		UpdateCert updateRequest = new UpdateCert(reqDateTime, sId, testMode + "",appId,
				systemInfo.getIMEI(),cipherDeviceId,containerId, publicKey, certSN,
				algorTemp);

		try {
			HttpRes result = chc.request(context, updateRequest, appKey);
			int code = result.getErrorCode();
			if (code == 0) {
				int business = Integer.parseInt(result.getBody().getBusinessCode());
				lastResult = ResultUtil.businessCheck(business);
				if (lastResult == 0) {
					String encryptCert = result.getBody().getEncryptCert();
					String signatureCert = result.getBody().getSignCert();
					mResultVo.setEncryptCert(encryptCert);
					mResultVo.setSignatureCert(signatureCert);
					String encryptedSymKey = result.getBody().getEncryptedSymKey();
					if ((encryptedSymKey != null)
							&& (!encryptedSymKey.equals(""))) {
						Base64.decode(encryptedSymKey.getBytes(), base64Flags);
					}

					GetLog.ShowLog(logTag, "开始导入证书", "E");
					int importResult;
					// The password argument goes to ImportEncKeyPair as given, while applyCert
					// passes the SM3 and Base64 derived form. The last argument is 202 for both
					// SM2 variants and 203 for algor 101; any other algor returns -3 without
					// writing a risk record.
					if (algor == AlgorithmConstant.ASY_SM2) {
						GetLog.ShowLog(logTag, "开始导入证书ASY_SM2", "E");
						importResult = coreComponent.ImportEncKeyPair(
								password, algor,
								Base64.decode(encryptCert.getBytes(), base64Flags),
								Base64.decode(result.getBody()
										.getEncryptedPrivateKey().getBytes(),
										base64Flags), containerId,
								202);
					} else if (algor == 101) {
						GetLog.ShowLog(logTag, "开始导入证书SYM_SM4", "E");
						importResult = coreComponent.ImportEncKeyPair(
								password, algor,
								Base64.decode(encryptCert.getBytes(), base64Flags),
								Base64.decode(result.getBody()
										.getEncryptedPrivateKey().getBytes(),
										base64Flags), containerId,
								203);
					} else if(algor == AlgorithmConstant.SM_SM2){
						GetLog.ShowLog(logTag, "开始导入证书SM_SM2", "E");
						importResult = coreComponent.ImportEncKeyPair(
								password, algor,
								Base64.decode(encryptCert.getBytes(), base64Flags),
								Base64.decode(result.getBody()
										.getEncryptedPrivateKey().getBytes(),
										base64Flags), containerId,
								202);
						GetLog.ShowLog(logTag, "导入证书SM_SM2结束"+importResult, "E");
					}else {
						mResultVo.setResultCode(-3);
						return mResultVo;
					}
					GetLog.ShowLog(logTag, "jni;导入业务密钥对返回结果：" + importResult, "D");
					// A failed import leaves the old certificates in place and reports the mapped
					// import code.
					int init_result = ResultUtil
							.CoreComponentResultCheck(importResult);
					if (init_result != 0) {
						lastResult = init_result;
					} else {
						AppConfig.saveCert(context, encryptCert, encryptCertTag);

						AppConfig.saveCert(context, signatureCert, signCertTag);

						AppConfig.saveAlgorithm(context, containerId, algor);
					}
				}
			} else {
				// Unlike applyCert, a non-zero transport code here becomes -1 instead of going
				// through NetResultCheck.
				lastResult = -1;
			}
		} catch (CertHttpException e) {
			// On exception the method returns -1 immediately, so no risk event "9" is written.
			mResultVo.setResultCode(-1);
			return mResultVo;
		}
		String time_end = currentTimestamp();
		logHelper.insertRecord("9",
				time_end, CredentialService.checkAppId, cipherDeviceId,
				getDeviceId());
		logHelper.closeDB();
		mResultVo.setResultCode(lastResult);
		GetLog.ShowLog(logTag, "sendUpdateCertReq iResult = " + lastResult, "V");
		return mResultVo;
	}

	/**
	 * Notifies the server about a certificate status change. With a container id, it removes that
	 * container's signature certificate locally and sends the certificate serial. With an empty id
	 * it clears every stored certificate and sends an empty serial. The password field is always
	 * the text "0".
	 */
	public ResultVo updateCertStatus(String appId, String containerId) {
		lastResult = 0;
		ResultVo mResultVo = new ResultVo();
		String cipherDeviceId = AppConfig.getCipherDeviceId(context);
		if (cipherDeviceId == null) {
			mResultVo.setResultCode(-38);
			return mResultVo;
		}
		String certSN = "";
		if (!"".equals(containerId)) {
			String signCertTag = signContainerTag(appId, cipherDeviceId,
					containerId);
			String signCert = AppConfig.getCert(context, signCertTag);
			// The tag is removed before the emptiness check and before the server call, so the
			// local certificate is gone even when the request later fails.
			AppConfig.removeCert(context, signCertTag);

			GetLog.ShowLog(logTag, "sigCertTag:" + signCertTag, "I");
			if ("".equals(signCert)) {
				mResultVo.setResultCode(-18);
				return mResultVo;
			}
			GetLog.ShowLog(logTag, "sigCert:" + signCert, "I");
			CertInfo certinfo = analysisCert(signCert.getBytes());
			certSN = certinfo.getCertSN();
			GetLog.ShowLog(logTag, "certSN:" + certSN, "I");
		} else {
			GetLog.ShowLog(logTag, "删除证书开始:", "D");
			AppConfig.clearCerts(context);
			GetLog.ShowLog(logTag, "删除证书结束:", "D");
		}
		String sId = RandomKeyGenerator.generateRandomString(appId.length());
		String password = "0";
		CertHttpClient chc = new CertHttpClient();
		String reqDateTime = currentTimestamp();
		UpdateCertStatus updateCertStatus = new UpdateCertStatus(reqDateTime,
				sId, testMode + "", appId, cipherDeviceId, containerId, password, certSN);

		try {
			HttpRes result = chc.request(context, updateCertStatus, appKey);
			int code = result.getErrorCode();
			if (code == 0) {
				int business = Integer.parseInt(result.getBody()
						.getBusinessCode());
				lastResult = ResultUtil.businessCheck(business);
			} else {
				lastResult = -1;
			}

		} catch (CertHttpException e) {
			mResultVo.setResultCode(-1);
			return mResultVo;
		}

		String time_end = currentTimestamp();

		// Risk event "10" is written after any completed request, including ones with a non-zero
		// business code; the exception path skips it.
		logHelper.insertRecord("10", time_end,
				CredentialService.checkAppId, cipherDeviceId, getDeviceId());
		logHelper.closeDB();
		mResultVo.setResultCode(lastResult);
		GetLog.ShowLog(logTag, "sendUpdateCertStatusReq iResult = "
				+ lastResult, "V");
		return mResultVo;
	}

	/**
	 * Clears local certificate state as updateCertStatus does, then sends EraseCert for the
	 * cipherEquipmentId argument. The stored cipher device id is used only for the local tag and
	 * the risk record, while the request carries the argument.
	 */
	public ResultVo eraseCert(String appId, String containerId,
			String cipherEquipmentId) {
		lastResult = 0;
		ResultVo mResultVo = new ResultVo();
		String cipherDeviceId = AppConfig.getCipherDeviceId(context);
		String certSN = "";
		if (!"".equals(containerId)) {
			String signCertTag = signContainerTag(appId, cipherDeviceId,
					containerId);
			String signCert = AppConfig.getCert(context, signCertTag);
			AppConfig.removeCert(context, signCertTag);

			GetLog.ShowLog(logTag, "sigCertTag:" + signCertTag, "I");
			if ("".equals(signCert)) {
				mResultVo.setResultCode(-18);
				return mResultVo;
			}
			GetLog.ShowLog(logTag, "sigCert:" + signCert, "I");
			CertInfo certinfo = analysisCert(signCert.getBytes());
			certSN = certinfo.getCertSN();
			GetLog.ShowLog(logTag, "certSN:" + certSN, "I");
		} else {
			GetLog.ShowLog(logTag, "删除证书开始:", "D");
			AppConfig.clearCerts(context);
			GetLog.ShowLog(logTag, "删除证书结束:", "D");
		}
		String sId = RandomKeyGenerator.generateRandomString(appId.length());

		GetLog.ShowLog(logTag, "擦除组参" + sId, "E");
		GetLog.ShowLog(logTag, "擦除组参" + coreComponent, "E");
		GetLog.ShowLog(logTag, "擦除组参" + cipherEquipmentId, "E");
		CertHttpClient chc = new CertHttpClient();
		String reqDateTime = currentTimestamp();
		EraseCert eraseCert = new EraseCert(reqDateTime, sId, testMode + "",
				cipherEquipmentId);
		try {
			HttpRes result = chc.request(context, eraseCert, appKey);
			int code = result.getErrorCode();
			if (code == 0) {
				int business = Integer.parseInt(result.getBody()
						.getBusinessCode());
				if (lastResult == 0) {
					lastResult = ResultUtil.businessCheck(business);
				}
			} else {
				// Transport failures use NetResultCheck here, and an exception becomes -1. Either
				// way the method still falls through to log risk event "10".
				lastResult = ResultUtil.NetResultCheck(code);
			}

		} catch (CertHttpException e) {
			e.printStackTrace();
			lastResult = -1;
		}

		String time_end = currentTimestamp();
		logHelper.insertRecord("10", time_end,
				CredentialService.checkAppId, cipherDeviceId, getDeviceId());
		logHelper.closeDB();

		mResultVo.setResultCode(lastResult);
		GetLog.ShowLog(logTag, "eraserCertStatusReq iResult = " + lastResult,
				"E");
		return mResultVo;
	}

	/**
	 * Uploads a summary of stored risk events, one Risk per event type. Each Risk holds the type,
	 * the first row's appid, cipher id and serial (each SM4-encrypted when non-empty), and a
	 * per-minute frequency. The local records are deleted only after the server accepts the
	 * upload. With no records, no request is sent and 0 is returned.
	 */
	public int postLogs(String appId) {
		lastResult = 0;
		List<Risk> risks = new ArrayList<Risk>();
		// typeSum holds each distinct risk_type value, not a count; the grouping yields one row
		// per type.
		String riskGather = "select risk_type as typeSum from log_records group by risk_type";
		Cursor mRiskCursor = null;
		GetLog.ShowLog(logTag, "开始读取数据库" + logHelper, "D");
		try {
			mRiskCursor = logHelper.execSQL(riskGather);
		} catch (Exception e) {
			logHelper.close();
			GetLog.ShowLog(logTag, "数据库查询异常", "D");
			e.printStackTrace();
			// A failing query closes the helper and returns -2 without touching lastResult.
			return -2;
		}
		GetLog.ShowLog(logTag, "读取数据库完毕", "D");
		if (mRiskCursor.getCount() != 0) {
			// The array is sized from the row count, so j stays within bounds while the cursor
			// walks every row.
			int[] mRiskType = new int[mRiskCursor.getCount()];
			int j = 0;
			for (mRiskCursor.moveToFirst(); !mRiskCursor.isAfterLast(); mRiskCursor
					.moveToNext()) {
				int columnIndex = mRiskCursor.getColumnIndex("typeSum");
				mRiskType[j] = mRiskCursor.getInt(columnIndex);
				j++;
			}
			mRiskCursor.close();
			for (int i = 0; i < mRiskType.length; i++) {
				String type = String.valueOf(mRiskType[i]);
				// logHelper.query returns the rows of one type. The first row supplies the ids and
				// the start time, the last row the end time, so the rows are expected to come back
				// in time order.
				mRiskCursor = logHelper.query(type);
				if (mRiskCursor.getCount() != 0) {
					Risk risk = new Risk();
					int columnIndexTime;
					int columnIndexAppId;
					int columnIndexCiperId;
					int columnIndexSerialNumber;
					String beginTime = null;
					String appIds = null;
					String cipherEquipmentId = null;
					String serialNumber = null;
					if (mRiskCursor.moveToFirst()) {
						columnIndexTime = mRiskCursor
								.getColumnIndex("procetime");
						columnIndexAppId = mRiskCursor
								.getColumnIndex("appid");
						columnIndexCiperId = mRiskCursor
								.getColumnIndex("ciperequipmentid");
						columnIndexSerialNumber = mRiskCursor
								.getColumnIndex("serialnumber");

						beginTime = mRiskCursor.getString(columnIndexTime);
						appIds = mRiskCursor.getString(
								columnIndexAppId).trim();
						// Empty fields are sent as "" and only non-empty ones are encrypted, so
						// the server receives either blank or SM4 ciphertext per field.
						if (appIds != null && !"".equals(appIds)) {
							appIds = EncryptionUtil
									.symmAlgorithmSYMSM4(context,
											EncryptionUtil.secretKey, appIds);
						} else {
							appIds = "";
						}
						cipherEquipmentId = mRiskCursor.getString(
								columnIndexCiperId).trim();

						if (cipherEquipmentId != null
								&& !"".equals(cipherEquipmentId)) {
							cipherEquipmentId = EncryptionUtil
									.symmAlgorithmSYMSM4(context,
											EncryptionUtil.secretKey,
											cipherEquipmentId);
						} else {
							cipherEquipmentId = "";
						}

						serialNumber = mRiskCursor.getString(
								columnIndexSerialNumber).trim();
						if (serialNumber != null && !"".equals(serialNumber)) {
							serialNumber = EncryptionUtil
									.symmAlgorithmSYMSM4(context,
											EncryptionUtil.secretKey,
											serialNumber);
						} else {
							serialNumber = "";
						}
						risk.setRiskType(type);
						risk.setAppId(appIds);
						risk.setCipherEquipmentId(cipherEquipmentId);
						risk.setSerialNumber(serialNumber);
					}
					String endTime = null;
					if (mRiskCursor.moveToLast()) {
						columnIndexTime = mRiskCursor
								.getColumnIndex("procetime");
						endTime = mRiskCursor.getString(columnIndexTime);
					}

					int times = mRiskCursor.getCount();
					SimpleDateFormat df1 = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					Date date_begin = null;
					Date date_end = null;
					try {
						date_begin = df1.parse(beginTime);
						GetLog.ShowLog(logTag, "开始时间：" + date_begin.toString(),
								"D");
						date_end = df1.parse(endTime);
						GetLog.ShowLog(logTag, "结束时间：" + date_end.toString(), "D");
					} catch (ParseException e) {
						GetLog.ShowLog(logTag,
								"format time error:" + e.getMessage(), "D");
					}
					long date_begin_long = date_begin.getTime();
					long date_end_long = date_end.getTime();
					// The span is whole minutes reduced modulo 60 and clamped to at least 1. For
					// example, 12 events spanning 330000 ms give 5 minutes and frequency 12/5 = 2
					// by integer division, and a 65-minute span also gives 5.
					long times_long = (date_end_long - date_begin_long) / 60000 % 60;
					if (times_long <= 0) {
						times_long = 1;
					}
					String frequency = null;
					try {
						frequency = Long.toString(times / times_long);
						risk.setFrequency(frequency);
						risks.add(risk);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mRiskCursor.close();
			}
			String sId = RandomKeyGenerator
					.generateRandomString(appId.length());
			CertHttpClient chc = new CertHttpClient();
			String reqDateTime = currentTimestamp();
			PostLog postLog = new PostLog(reqDateTime, sId, testMode + "",
					risks);

			try {

				HttpRes result = chc.request(context, postLog, appKey);
				int code = result.getErrorCode();
				if (code == 0) {
					int business = Integer.parseInt(result.getBody()
							.getBusinessCode());
					lastResult = ResultUtil.businessCheck(business);
					if (lastResult == 0) {
						// Records are deleted only on business success, so a failed upload keeps
						// them for the next call.
						logHelper.deleteRecord();
					}
				} else {
					lastResult = ResultUtil.NetResultCheck(code);
				}

			} catch (CertHttpException e) {
				e.printStackTrace();
				lastResult = -1;
			}
		}
		if (null != mRiskCursor) {
			mRiskCursor.close();
		}

		logHelper.closeDB();
		GetLog.ShowLog(logTag, "postLogsReq iResult = " + lastResult, "d");

		return lastResult;
	}

	/**
	 * Looks up the symmetric algorithm for algor and encrypts with the key named keyName; no
	 * result code is recorded.
	 */
	public byte[] symEncrypt(int algor, String keyName, byte[] plain) {
		SymAlgorithm algori = AlgorithmProvider.symmetric(algor, context);
		return algori.encrypt(keyName, plain);
	}

	/**
	 * Mirror of symEncrypt using the same provider lookup and key name.
	 */
	public byte[] symDecrypt(int algor, String keyName, byte[] cipher) {
		SymAlgorithm algori = AlgorithmProvider.symmetric(algor, context);
		return algori.decrypt(keyName, cipher);
	}

	/**
	 * Encrypts plain with the caller's public key. Before that it writes risk event "7" and queues
	 * a SynCertRecord with operation "3" carrying the certificate serial. The record is queued
	 * before encryption runs, so it is sent even if encryption then fails.
	 */
	public byte[] asyEncrypt(int algor, byte[] pubKey, byte[] plain,
			String serial) {
		String deviceID = getDeviceId();

		if (deviceID == null) {
			GetLog.ShowLog(logTag, "deviceId无", "D");
			return null;
		}

		String time_start = currentTimestamp();
		String cipherDeviceId = AppConfig.getCipherDeviceId(context);
		logHelper.insertRecord("7",
				time_start, CredentialService.checkAppId, cipherDeviceId,
				deviceID);
		logHelper.closeDB();
		GetLog.ShowLog(logTag, "asyEncrypt,风控事件7", "V");
		GetLog.ShowLog(logTag, "证书序列号：" + serial, "d");
		AsymAlgorithm algori = AlgorithmProvider.asymmetric(algor, context);

		// Session ids for sync records take their length from SDKImpl.APPID rather than from
		// checkAppId.
		String sId = RandomKeyGenerator
				.generateRandomString(SDKImpl.APPID.length());

		String serialNumber = systemInfo.getIMEI();

		String ciperDeviceId = AppConfig.getCipherDeviceId(context);

		SystemInfoUtil systemInfoUtil = new SystemInfoUtil(context);
		String phoneOSVersion = systemInfoUtil.OSVersion();
		String phoneVersion = systemInfoUtil.PhonModels();

		String reqDateTime = currentTimestamp();
		SynCertRecord synCert = new SynCertRecord(reqDateTime, sId, testMode
				+ "", SDKImpl.APPID, serialNumber, ciperDeviceId,
				phoneOSVersion, "", phoneVersion, "",
				"3",
				reqDateTime, serial);

		BackgroundTask task = new BackgroundTask(synCert, context, appKey);
		task.start2();

		return algori.encrypt(pubKey, plain);
	}

	/**
	 * Decrypts with the private key in keyName after checking that algor matches the stored
	 * algorithm (-52 otherwise) and that the PIN verifies. SM_SM2 combines a local partial
	 * decryption with the server's T2 share; other algorithms decrypt locally. A successful path
	 * queues a SynCertRecord with operation "4".
	 */
	public byte[] asyDecrypt(int algor, byte[] cipher, String pin,
			String keyName) {

		int algoFlag = AppConfig.getAlgorithm(context, keyName);
		if (algor != algoFlag) {
			lastResult = -52;
			GetLog.ShowLog(logTag, "本地算法：" + algoFlag + "接口传入算法：" + algor, "D");
			GetLog.ShowLog(logTag, "算法不匹配", "D");
			return null;
		}

		// PIN verification runs before the device id lookup, so a wrong PIN is counted even when
		// the later steps would fail.
		int verifyRet = checkPin(pin, keyName).getResultCode();

		String deviceId = getDeviceId();

		if (deviceId == null) {
			GetLog.ShowLog(logTag, "deviceId无", "D");
			return null;
		}

		String cipherDeviceId = AppConfig.getCipherDeviceId(context);

		// 风控事件处理
		if (verifyRet == -13) {
			// A -13 from checkPin increments the decrypt counter and may log a risk event; the
			// method returns null without changing lastResult.
			CredentialService.decryptPinErrorCount += 1;
			recordPinRisk(CredentialService.checkAppId, cipherDeviceId,
					deviceId);
			return null;
		}

		if (verifyRet != 0) {
			lastResult = -13;
			GetLog.ShowLog(logTag, "PIN码错误", "D");
			return null;
		}

		byte[] value_b = null;
		if (AlgorithmConstant.SM_SM2 == algor) {
			// The local share is computed first and sent Base64-encoded as partDecrypt. The
			// server's T2 reply is what DecryptThresholdFull needs to finish, so neither side
			// alone recovers the plaintext.
			byte[] plainByte = coreComponent.DecryptThresholdPart(
					AlgorithmConstant.ASY_SM2, cipher, pin,
					keyName);
			String partDecrypt = Base64
					.encodeToString(plainByte, 2);
			// checkAppId must be set through configure, since its length sizes this session id.
			String sId = RandomKeyGenerator
					.generateRandomString(CredentialService.checkAppId.length());

			CertHttpClient chc = new CertHttpClient();
			String reqDateTime = currentTimestamp();
			GetPartDecrypt model = new GetPartDecrypt(reqDateTime, sId,
					testMode + "", cipherDeviceId, keyName, pin,
					partDecrypt);

			try {
				HttpRes result = chc.request(context, model, appKey);

				int code = result.getErrorCode();
				if (code == 0) {

					String business = result.getBody().getBusinessCode();
					int partkeyresult = Integer.valueOf(business);

					if (partkeyresult == 0) {

						GetLog.ShowLog(logTag, "流程2 = ", "E");
						GetLog.ShowLog(logTag, "model.getT2 = "
								+ result.getBody().getT2(), "E");
						GetLog.ShowLog(logTag, "pin = ", "E");
						GetLog.ShowLog(logTag, "containerId = " + keyName, "E");
						value_b = coreComponent.DecryptThresholdFull(
								AlgorithmConstant.ASY_SM2, cipher,
								pin, keyName, Base64.decode(result.getBody()
										.getT2(), 2));

						String sid = RandomKeyGenerator
								.generateRandomString(SDKImpl.APPID.length());

						String serialNumber = systemInfo.getIMEI();

						String cipherEquipmentId = AppConfig
								.getCipherDeviceId(context);

						SystemInfoUtil systemInfoUtil = new SystemInfoUtil(
								context);
						String phoneOSVersion = systemInfoUtil.OSVersion();
						String phoneVersion = systemInfoUtil.PhonModels();

						reqDateTime = currentTimestamp();
						String certificateID = keyName;
						String operation = "4";
						String certificateSerialNumber = "";
						SynCertRecord synCert = new SynCertRecord(
								reqDateTime, sid, testMode + "", SDKImpl.APPID,
								serialNumber, cipherEquipmentId, phoneOSVersion,
								"", phoneVersion, certificateID, operation,
								reqDateTime, certificateSerialNumber);

						BackgroundTask task = new BackgroundTask(synCert,
								context, appKey);
						task.start2();
						return value_b;
					} else {
						// Server or transport failures return null without setting lastResult.
						return null;
					}

				} else {
					return null;
				}
			} catch (CertHttpException e) {
				return null;
			}
		} else {
			// Local decryption also receives checkAppId; the sync record below is queued even when
			// algori.decrypt returns null.
			AsymAlgorithm algori = AlgorithmProvider.asymmetric(
					algor, context);
			value_b = algori.decrypt(keyName, cipher, pin, checkAppId);

		}
		String sid = RandomKeyGenerator
				.generateRandomString(SDKImpl.APPID.length());
		String serialNumber = systemInfo.getIMEI();
		String cipherEquipmentId = AppConfig.getCipherDeviceId(context);
		SystemInfoUtil systemInfoUtil = new SystemInfoUtil(context);
		String phoneOSVersion = systemInfoUtil.OSVersion();
		String phoneVersion = systemInfoUtil.PhonModels();
		String reqDateTime = currentTimestamp();
		String certificateID = keyName;
		String operation = "4";
		String certificateSerialNumber = "";
		SynCertRecord synCert = new SynCertRecord(reqDateTime, sid,
				testMode + "", SDKImpl.APPID, serialNumber,
				cipherEquipmentId, phoneOSVersion, "", phoneVersion,
				certificateID, operation, reqDateTime, certificateSerialNumber);
		BackgroundTask task = new BackgroundTask(synCert, context, appKey);
		task.start2();
		return value_b;
	}

	
	/**
	 * Signs plain with the key in keyName after the algorithm and PIN checks. SM_SM2 splits the
	 * work: a local part (Q1 and e) goes to the server, which returns S2, S3 and R, and
	 * SignDataWithThresholdFull combines them into the signature. Other algorithms sign locally.
	 * Success queues a SynCertRecord with operation "1".
	 */
	public byte[] sign(int algor, byte[] plain, String pin,
			String keyName) {

		int algoFlag = AppConfig.getAlgorithm(context, keyName);
		if (algor != algoFlag) {
			lastResult = -52;
			GetLog.ShowLog(logTag, "本地算法：" + algoFlag + "接口传入算法：" + algor, "D");
			GetLog.ShowLog(logTag, "算法不匹配", "D");
			return null;
		}
		int verifyRet = checkPin(pin, keyName).getResultCode();
		String deviceId = getDeviceId();

		if (deviceId == null) {
			GetLog.ShowLog(logTag, "获取sim卡信息失败", "D");
			return null;
		}

		String cipherDeviceId = AppConfig.getCipherDeviceId(context);

		String time_sign = currentTimestamp();

		// Risk event "8" is written before the PIN verdict, so every attempt that gets a device id
		// is recorded, including ones with a wrong PIN.
		logHelper.insertRecord("8",
				time_sign, CredentialService.checkAppId, cipherDeviceId,
				deviceId);
		logHelper.closeDB();

		if (verifyRet == -13) {
			CredentialService.signPinErrorCount += 1;
			recordPinRisk(CredentialService.checkAppId, cipherDeviceId,
					deviceId);
			return null;
		}

		if (verifyRet != 0) {
			lastResult = -13;
			GetLog.ShowLog(logTag, "验pin错误", "D");
			return null;
		}

		byte[] value_b = null;
		if (AlgorithmConstant.SM_SM2 == algor) {
			byte[] Q1e = coreComponent.SignDataWithThresholdPart(
					AlgorithmConstant.ASY_SM2, plain, pin,
					keyName);
			GetLog.ShowLog(logTag, "部分签名返回值：" + Q1e, "D");
			// The partial result must hold at least 96 bytes. Bytes 0 to 63 become Q1 and bytes 64
			// to 95 become e; for a 100-byte result the last 4 bytes are ignored.
			if (Q1e == null || Q1e.length < 96) {
				GetLog.ShowLog(logTag, "生成的部分签名为空", "D");
				return null;
			}
			byte[] Q1 = subBytes(Q1e, 0, 64);
			GetLog.ShowLog(logTag, "Q1：" + Q1, "D");
			byte[] e = subBytes(Q1e, 64, 32);
			GetLog.ShowLog(logTag, "e：" + e, "D");
			GetLog.ShowLog(logTag, "ciperDeviceId：" + cipherDeviceId, "D");
			GetLog.ShowLog(logTag, "pin：", "D");
			GetLog.ShowLog(logTag, "containerId：" + keyName, "D");
			String sid = RandomKeyGenerator
					.generateRandomString(CredentialService.checkAppId.length());
			GetLog.ShowLog(logTag, "checkAppId：" + CredentialService.checkAppId, "D");
			GetLog.ShowLog(logTag, "sid：" + sid, "D");

			CertHttpClient chc = new CertHttpClient();
			String reqDateTime = currentTimestamp();
			GetPartSign model = new GetPartSign(reqDateTime, sid, testMode
					+ "", keyName, cipherDeviceId, pin,
					Base64.encodeToString(Q1, 2),
					Base64.encodeToString(e, 2));

			try {
				HttpRes result = chc.request(context, model, appKey);

				int code = result.getErrorCode();
				if (code == 0) {

					String business = result.getBody().getBusinessCode();
					int partkeyresult = Integer.valueOf(business);

					if (partkeyresult == 0) {
						// All three server values are Base64-decoded with flag 2 and passed in the
						// order S2, S3, R.
						value_b = coreComponent.SignDataWithThresholdFull(
								AlgorithmConstant.ASY_SM2, pin,
								keyName, Base64.decode(result.getBody()
										.getS2(), 2), Base64
										.decode(result.getBody().getS3(),
												2), Base64
										.decode(result.getBody().getR(),
												2));

						GetLog.ShowLog(logTag, "pin：", "E");
						GetLog.ShowLog(logTag, "containerId" + keyName, "E");

						String sigValues = new String(Base64.encode(
								value_b, 2));

						GetLog.ShowLog(logTag, "sigValues：" + sigValues, "E");

						String recordSid = RandomKeyGenerator
								.generateRandomString(SDKImpl.APPID.length());

						String serialNumber = systemInfo.getIMEI();

						String cipherEquipmentId = AppConfig
								.getCipherDeviceId(context);

						SystemInfoUtil systemInfoUtil = new SystemInfoUtil(
								context);
						String phoneOSVersion = systemInfoUtil.OSVersion();
						String phoneVersion = systemInfoUtil.PhonModels();

						String reqDateTime1 = currentTimestamp();
						String certificateID = keyName;
						String operation = "1";
						String certificateSerialNumber = "";
						SynCertRecord synCert = new SynCertRecord(
								reqDateTime1, recordSid, testMode + "", SDKImpl.APPID,
								serialNumber, cipherEquipmentId, phoneOSVersion,
								"", phoneVersion, certificateID, operation,
								reqDateTime1, certificateSerialNumber);

						BackgroundTask task = new BackgroundTask(synCert,
								context, appKey);
						task.start2();

						// Encoding and then decoding with the same flag returns the same bytes as
						// value_b.
						return Base64.decode(sigValues, 2);
					} else {
						return null;
					}

				} else {
					return null;
				}
			} catch (CertHttpException e1) {
				return null;
			}
		} else {
			AsymAlgorithm algori = AlgorithmProvider.asymmetric(
					algor, context);
			value_b = algori.sign(keyName, plain, pin, checkAppId);
			if (value_b == null) {
				GetLog.ShowLog(logTag, "签名失败", "D");
				return null;
			}

			String sigValue = Base64.encodeToString(value_b, 2);
			GetLog.ShowLog(logTag, "签名值" + sigValue, "D");

			String sid = RandomKeyGenerator
					.generateRandomString(SDKImpl.APPID.length());
			String serialNumber = systemInfo.getIMEI();
			String cipherEquipmentId = AppConfig.getCipherDeviceId(context);
			SystemInfoUtil systemInfoUtil = new SystemInfoUtil(context);
			String phoneOSVersion = systemInfoUtil.OSVersion();
			String phoneVersion = systemInfoUtil.PhonModels();
			String reqDateTime = currentTimestamp();
			String certificateID = keyName;
			String operation = "1";
			String certificateSerialNumber = "";
			SynCertRecord synCert = new SynCertRecord(reqDateTime, sid,
					testMode + "", SDKImpl.APPID, serialNumber,
					cipherEquipmentId, phoneOSVersion, "", phoneVersion,
					certificateID, operation, reqDateTime, certificateSerialNumber);
			BackgroundTask task = new BackgroundTask(synCert, context, appKey);
			task.start2();
			return Base64.decode(sigValue, 2);
		}

	}

	
	/**
	 * Copies len bytes starting at startPos into a new array. For example, subBytes(x, 64, 32)
	 * copies x[64] to x[95] into positions 0 to 31. A source shorter than startPos + len throws
	 * ArrayIndexOutOfBoundsException, and a negative len throws NegativeArraySizeException.
	 */
	public static byte[] subBytes(byte[] source, int startPos, int len) {
		byte[] destination = new byte[len];
		for (int i = startPos; i < (startPos + len); i++) {
			destination[i - startPos] = source[i];
		}
		return destination;
	}

	
	/**
	 * Verifies signContent over content with a public key that arrives as Base64 text bytes and is
	 * decoded here. A SynCertRecord with operation "2" and the given serial is queued whatever the
	 * verification outcome, and the mapped native code is returned.
	 */
	public int verifySign(int algor, byte[] pubKey,
			byte[] content, byte[] signContent, String serial) {
		GetLog.ShowLog(logTag, "证书序列号：" + serial, "d");

		GetLog.ShowLog(logTag, "algorithm=" + algor, "E");
		GetLog.ShowLog(logTag, "cert=" + new String(pubKey), "E");

		GetLog.ShowLog(logTag, "src=" + new String(content), "E");

		GetLog.ShowLog(logTag, "sign="
				+ new String(Base64.encode(signContent, 2)), "E");

		AsymAlgorithm asymAlgori = AlgorithmProvider.asymmetric(
				algor, context);
		int verifyRetCore = asymAlgori.verify(
				Base64.decode(pubKey, 2), content, signContent);
		GetLog.ShowLog(logTag, "错误码=" + verifyRetCore, "E");

		int result = ResultUtil.CoreComponentResultCheck(verifyRetCore);

		String sid = RandomKeyGenerator.generateRandomString(SDKImpl.APPID.length());
		String serialNumber = systemInfo.getIMEI();
		String cipherEquipmentId = AppConfig.getCipherDeviceId(context);
		SystemInfoUtil systemInfoUtil = new SystemInfoUtil(context);
		String phoneOSVersion = systemInfoUtil.OSVersion();
		String phoneVersion = systemInfoUtil.PhonModels();

		String reqDateTime = currentTimestamp();
		String certificateID = "";
		String operation = "2";
		String certificateSerialNumber = serial;
		SynCertRecord synCert = new SynCertRecord(reqDateTime, sid, testMode
				+ "", SDKImpl.APPID, serialNumber, cipherEquipmentId, phoneOSVersion,
				"", phoneVersion, certificateID, operation, reqDateTime,
				certificateSerialNumber);

		BackgroundTask task = new BackgroundTask(synCert, context, appKey);
		task.start2();
		return result;
	}

	
	/**
	 * Hashes with the algorithm chosen by digestFlag; applyCert, generateKeyPair, getSymKey and
	 * importKeyPair use it with HASH_SM3 to derive PINs.
	 */
	public byte[] digest(int digestFlag, byte[] plainData) {
		return AlgorithmProvider.digest(digestFlag,
				context).hash(plainData);
	}

	
	/**
	 * Encrypts a whole file in memory: the file is read in a single read sized by available(),
	 * encrypted with the named key, and written to cipherFile. The source is deleted only after
	 * the write succeeds and isDel is true. Empty or null arguments return -3, a missing source
	 * -15, an unopenable target -15, and any other exception, including a null ciphertext reaching
	 * write, -2.
	 */
	public int fileEncrypt(int algor, String plainFile,
			String cipherFile, String keyName, boolean isDel) {
		if ((plainFile == null || plainFile.equals(""))
				|| (cipherFile == null || cipherFile.equals(""))
				|| (keyName == null || keyName.equals(""))) {
			lastResult = -3;
			return lastResult;
		}
		File file = new File(plainFile);
		if (!file.exists()) {
			lastResult = -15;
			return lastResult;
		}

		GetLog.ShowLog(logTag, "fileEncrypt,filePath=" + plainFile
				+ ",encryptPath = " + cipherFile, "D");
		SymAlgorithm algori = AlgorithmProvider.symmetric(algor, context);
		byte[] value_b = null;
		byte[] data = null;
		try {
			FileInputStream is = new FileInputStream(plainFile);
			try {
				data = new byte[is.available()];
				is.read(data);
			} finally {
				is.close();
			}
			value_b = algori.encrypt(keyName, data);

			FileOutputStream fos = new FileOutputStream(cipherFile);
			try {
				fos.write(value_b);
			} finally {
				fos.close();
			}
			if (isDel) {
				// The boolean returned by delete is ignored, so a failed deletion still reports 0.
				file.delete();
			}
			lastResult = 0;
			return lastResult;
		}

		catch (FileNotFoundException e) {
			GetLog.ShowLog(logTag,
					"encrypt file error,error message:" + e.getMessage(), "D");
			lastResult = -15;
			return lastResult;
		} catch (Exception e) {
			GetLog.ShowLog(logTag,
					"encrypt file error,error message:" + e.getMessage(), "D");
			lastResult = -2;
			return lastResult;
		}
	}

	
	/**
	 * Mirror of fileEncrypt: decrypts cipherFile in memory into plainPath, deletes the ciphertext
	 * when isDel is set, and uses the same error codes.
	 */
	public int fileDecrypt(int algor, String cipherFile,
			String plainPath, String keyName, boolean isDel) {
		if ((plainPath == null || plainPath.equals(""))
				|| (cipherFile == null || cipherFile.equals(""))
				|| (keyName == null || keyName.equals(""))) {
			lastResult = -3;
			return lastResult;
		}
		File file = new File(cipherFile);
		if (!file.exists()) {
			lastResult = -15;
			return lastResult;
		}

		GetLog.ShowLog(logTag, "fileEncrypt,encryptPath=" + cipherFile
				+ ",rsPath = " + plainPath, "D");
		SymAlgorithm algori = AlgorithmProvider.symmetric(algor, context);
		byte[] value_b = null;
		byte[] data = null;
		try {
			FileInputStream is = new FileInputStream(cipherFile);
			try {
				data = new byte[is.available()];
				is.read(data);
			} finally {
				is.close();
			}
			value_b = algori.decrypt(keyName, data);
			FileOutputStream fos = new FileOutputStream(plainPath);
			try {
				fos.write(value_b);
			} finally {
				fos.close();
			}
			if (isDel) {
				file.delete();
			}
			lastResult = 0;
			return lastResult;
		}

		catch (FileNotFoundException e) {
			GetLog.ShowLog(logTag,
					"encrypt file error,error message:" + e.getMessage(), "D");
			lastResult = -15;
			return lastResult;
		} catch (Exception e) {
			GetLog.ShowLog(logTag,
					"encrypt file error,error message:" + e.getMessage(), "D");
			lastResult = -2;
			return lastResult;
		}
	}

	
	/**
	 * Returns the stored certificate text bytes (still Base64): the signature certificate for
	 * id_type 0, the encryption certificate for 1. Any other type sets -3. A missing certificate
	 * sets -18, and a missing cipher device id returns null without touching lastResult.
	 */
	public byte[] getCert(String app_id, int id_type,
			String key) {
		String cipherDeviceId = AppConfig.getCipherDeviceId(context);
		if (cipherDeviceId == null) {
			return null;
		}

		String encryptCertTag = encryptContainerTag(app_id, cipherDeviceId,
				key);
		String signCertTag = signContainerTag(app_id, cipherDeviceId,
				key);
		if (id_type == 0) {// 获取签名证书
			String signCert = AppConfig.getCert(context,
					signCertTag);
			GetLog.ShowLog(logTag, "sig cert:" + signCert, "D");
			if (!signCert.equals("")) {
				return signCert.getBytes();
			} else {
				lastResult = -18;
				return null;
			}
		} else {
			if (id_type == 1) {// 获取加密证书
				String encrypt_certificate_string = AppConfig.getCert(context,
						encryptCertTag);
				GetLog.ShowLog(logTag, "encrypt cert:"
						+ encrypt_certificate_string, "D");
				if (!encrypt_certificate_string.equals("")) {
					return encrypt_certificate_string.getBytes();
				} else {
					lastResult = -18;
					return null;
				}
			} else {
				lastResult = -3;
				return null;
			}
		}
	}

	/**
	 * Decodes a Base64 certificate and asks the component for one item per index. Following the
	 * setters: 1 is the version, 2 the serial, 3 the subject, 4 the issuer, 5 notAfter, 6
	 * notBefore and 7 the public key, which is re-encoded as Base64. Items the component returns
	 * as null leave the matching field unset.
	 */
	public CertInfo analysisCert(byte[] cert) {
		CertInfo certInfo = new CertInfo();
		byte[] cert_b = Base64.decode(cert, base64Flags);
		byte[] issuerDN = coreComponent.GetCertItem(cert_b, 4);
		if (issuerDN != null) {
			certInfo.setIssuerDN(new String(issuerDN));
			GetLog.ShowLog(logTag,
					"analysisCert--issuer:" + new String(issuerDN), "D");
		}

		byte[] subjectDN = coreComponent.GetCertItem(cert_b, 3);
		if (subjectDN != null) {
			certInfo.setSubjectDN(new String(subjectDN));
			GetLog.ShowLog(logTag,
					"analysisCert--subject:" + new String(subjectDN), "D");
		}

		byte[] certSN = coreComponent.GetCertItem(cert_b, 2);
		if (certSN != null) {
			certInfo.setCertSN(new String(certSN));
			GetLog.ShowLog(logTag, "analysisCert--serial:" + new String(certSN),
					"D");
		}

		byte[] version = coreComponent.GetCertItem(cert_b, 1);
		if (version != null) {
			certInfo.setVersion(new String(version));
			GetLog.ShowLog(logTag, "analysisCert--version:" + new String(version),
					"D");
		}

		byte[] after_time = coreComponent.GetCertItem(cert_b, 5);
		if (after_time != null) {
			certInfo.setNotAfter(new String(after_time));
			GetLog.ShowLog(logTag, "analysisCert--after_time:" + certInfo.getNotAfter(),
					"D");
		}

		byte[] before_time = coreComponent.GetCertItem(cert_b, 6);
		if (before_time != null) {
			GetLog.ShowLog(logTag, "analysisCert--before_time:" + new String(before_time),
					"D");
			certInfo.setNotBefore(new String(before_time));
		}

		byte[] pubkey = coreComponent.GetCertItem(cert_b, 7);
		if (pubkey != null) {
			GetLog.ShowLog(
					logTag,
					"analysisCert--pubkey:"
							+ Base64.encodeToString(pubkey, base64Flags), "D");
			certInfo.setPubkey(Base64.encodeToString(pubkey, base64Flags));
		}

		return certInfo;
	}

	/**
	 * Certificates are cleared whatever the native result, so a failed key destruction still
	 * leaves no stored certificates.
	 */
	public int destroyAllKeys() {
		int result = coreComponent.DestroyAllKeys();
		GetLog.ShowLog(logTag, "jni;销毁设备上所有密钥返回结果：" + result, "D");
		AppConfig.clearCerts(context);
		return ResultUtil.CoreComponentResultCheck(result);
	}

	/**
	 * Local certificate tags are removed only when the native container deletion maps to 0; appId
	 * is used only to build those tags.
	 */
	public int deleteBusinessInfo(String appId, String containerId) {
		int result = coreComponent.DeleteContainer(containerId);
		GetLog.ShowLog(logTag, "jni;删除业务签名和加密公私钥信息返回结果：" + result, "D");
		result = ResultUtil.CoreComponentResultCheck(result);
		if (result == 0) {
			String cipherDeviceId = AppConfig.getCipherDeviceId(context);
			String encryptCertTag = encryptContainerTag(appId,
					cipherDeviceId, containerId);
			String signCertTag = signContainerTag(appId, cipherDeviceId,
					containerId);
			AppConfig.removeCert(context, encryptCertTag);

			AppConfig.removeCert(context, signCertTag);
		}
		return result;
	}

	/**
	 * Changes the PIN locally and reports the remaining attempts from GetPINInfo slot 2, but only
	 * when slot 0 is 0.
	 */
	public ResultVo modifyPin(String oldPin, String newPin, String containerId) {
		ResultVo mResultVo = new ResultVo();
		int iRet = coreComponent.ModifyUserPin(oldPin, newPin, containerId);
		iRet = ResultUtil.CoreComponentResultCheck(iRet);
		mResultVo.setResultCode(iRet);
		int[] mPinInfo = coreComponent.GetPINInfo(containerId);
		if (mPinInfo[0] == 0) {
			mResultVo.setResidueTime(mPinInfo[2]);
		} else {
			GetLog.ShowLog(logTag, "modPin 剩余错误次数 ", "" + mPinInfo[2]);
		}
		return mResultVo;
	}

	/**
	 * Changes the PIN on the server side through ChangePin. A non-zero business code reaches the
	 * caller as -1, while lastResult keeps the mapped code; a missing cipher device id returns
	 * -38.
	 */
	public ResultVo changePin(String oldPin, String newPin, String containerId,
			String appId) {
		ResultVo mResultVo = new ResultVo();
		String cipherEquipmentId = AppConfig.getCipherDeviceId(context);
		if (cipherEquipmentId == null) {
			mResultVo.setResultCode(-38);
			return mResultVo;
		}
		String sId = RandomKeyGenerator.generateRandomString(appId.length());
		String requestTime = currentTimestamp();
		ChangePin changePin = new ChangePin(requestTime, sId, testMode + "",
				cipherEquipmentId, containerId, newPin, oldPin);
		CertHttpClient chc = new CertHttpClient();
		try {
			HttpRes mResult = chc.request(context, changePin, appKey);
			int code = mResult.getErrorCode();
			if (code == 0) {
				int business = Integer.parseInt(mResult.getBody()
						.getBusinessCode());
				lastResult = ResultUtil.businessCheck(business);
				if (lastResult == 0) {
					mResultVo.setResultCode(lastResult);
				} else {
					mResultVo.setResultCode(-1);
				}
			} else {
				lastResult = ResultUtil.NetResultCheck(code);
				mResultVo.setResultCode(lastResult);
			}
		} catch (CertHttpException e) {
			mResultVo.setResultCode(-1);
			e.printStackTrace();
		}
		return mResultVo;
	}

	/**
	 * The residue count from GetPINInfo slot 2 is filled in whatever CheckPin returns, so callers
	 * see remaining attempts after both successes and failures.
	 */
	public ResultVo checkPin(String pin, String containerId) {
		ResultVo mResultVo = new ResultVo();
		int iRet = coreComponent.CheckPin(pin, containerId);
		int[] mPinInfo = coreComponent.GetPINInfo(containerId);
		mResultVo.setResidueTime(mPinInfo[2]);
		iRet = ResultUtil.CoreComponentResultCheck(iRet);
		mResultVo.setResultCode(iRet);
		return mResultVo;
	}

	public int checkApp(int _id, int keyIndex, String appId, String _id_, String callerId) {
		// The component receives callerId before _id_, the reverse of this method's parameter
		// order.
		int iRet = coreComponent
				.CheckApp(_id, keyIndex, callerId, _id_);
		GetLog.ShowLog(logTag, "jni;第三方应用认证，Agent验证调用者返回结果：" + iRet, "D");
		int init_result = ResultUtil.CoreComponentResultCheck(iRet);

		String deviceID = getDeviceId();

		if (deviceID == null) {
			return -20;
		}

		// Codes other than 0 and -24 log risk event "3" and collapse to -27; -24 is reported to
		// the caller as 0.
		if ((init_result != 0)
				&& (init_result != -24)) {
			GetLog.ShowLog(logTag, "init error init_resultCode is :" + init_result,
					"E");
			String time_start = currentTimestamp();
			String cipherDeviceId = AppConfig.getCipherDeviceId(context);
			logHelper.insertRecord("3",
					time_start, appId, cipherDeviceId, deviceID);
			logHelper.closeDB();
			GetLog.ShowLog(logTag, "checkApp,风控事件3", "V");
			return -27;
		}

		return 0;
	}

	/**
	 * 平台的应用指纹
	 */
	public String getAppFingerprint(int platformType, int appPID, String type) {
		// The component takes type before appPID, the reverse of this method's parameter order.
		String appFinger = coreComponent.GetAppFingerprint(platformType, type,
				appPID); // 根据应用进程号获取应用指纹
		GetLog.ShowLog(logTag, "jni;根据应用进程号获取应用指纹返回结果：" + appFinger, "D");
		GetLog.ShowLog(logTag, "appFinger：" + appFinger, "D");
		return appFinger;
	}

	/**
	 * 获取上次操作结果
	 */
	public int getLastResult() {
		// Static, so this reflects the last operation of any instance, not just this one.
		return lastResult;
	}

	/**
	 * 根据Agent证书验证服务器端的签名值
	 */
	public int verifyServerCert(byte[] dSign, byte[] sSignValue) {
		// Returns the mapped native code from verifying sSignValue with the component's server
		// certificate.
		int iRet = coreComponent.VerifyByServerCert(dSign, sSignValue);
		GetLog.ShowLog(logTag, "jni;服务器签名验证返回结果：" + iRet, "D");
		return ResultUtil.CoreComponentResultCheck(iRet);
	}

	/**
	 * 解锁Pin
	 */
	public int unlockPin(String pin) {
		// Any non-zero native result becomes -37 without passing through ResultUtil.
		int result = coreComponent.UnLockPin(pin);
		GetLog.ShowLog(logTag, "jni;解锁pin返回结果：" + result, "D");
		if (result == 0) {
			return 0;
		} else {
			return -37;
		}
	}

	/**
	 * 软密码设备解密
	 */
	public String decryptByDevKey(byte[] data) {
		// Passes the whole array and its length together with checkAppId. A null result is
		// returned as null, and otherwise the bytes are decoded with the platform default charset.
		byte[] bytes = coreComponent.DecryptByDevKey(data, data.length,
				checkAppId);
		GetLog.ShowLog(logTag, "jni;软密码设备解密返回结果："
				+ (bytes != null ? new String(bytes) : null), "D");
		String iccid = null;
		if (bytes != null) {
			iccid = new String(bytes);
		}
		return iccid;
	}

	/**
	 * Builds the preferences key for a container's encryption certificate by plain concatenation,
	 * for example "A1" + "D9" + "C7" gives "A1D9C7encrypt". Nothing separates the parts, so
	 * different splits of the same characters produce the same tag.
	 */
	public static String encryptContainerTag(String appId,
			String cipherDeviceId, String containerId) {
		return appId + cipherDeviceId + containerId + "encrypt";
	}

	/**
	 * Same layout with the suffix "sig"; listContainers relies on that three-character suffix when
	 * it cuts container ids out of the keys.
	 */
	public static String signContainerTag(String appId,
			String cipherDeviceId, String containerId) {
		return appId + cipherDeviceId + containerId + "sig";
	}

	/**
	 * Appends a risk event for each counter that is above 4. A fifth failure and every one after
	 * it logs again, and a sign failure can also log event "2" if the decrypt counter is already
	 * past the threshold. Any null id skips logging altogether.
	 */
	private void recordPinRisk(String appId, String cipherEquipmentId,
			String serialNumber) {
		int iErrorCountThreshold = 4;
		String time_sign = currentTimestamp();
		if ((null == appId) || (null == cipherEquipmentId)
				|| (null == serialNumber)) {
			return;
		}

		if (signPinErrorCount > iErrorCountThreshold) {
			logHelper.insertRecord(
					"1", time_sign,
					appId, cipherEquipmentId, serialNumber);
			logHelper.closeDB();
			GetLog.ShowLog(logTag, "checkPinErrorCount,风控事件1", "V");
		}
		if (decryptPinErrorCount > iErrorCountThreshold) {
			logHelper.insertRecord(
					"2", time_sign,
					appId, cipherEquipmentId, serialNumber);
			logHelper.closeDB();
			GetLog.ShowLog(logTag, "checkPinErrorCount,风控事件2", "V");
		}
	}

	/**
	 * 获取当前时间
	 */
	public String currentTimestamp() {
		// Produces a 17-digit local timestamp down to milliseconds; postLogs parses the stored
		// times with the same pattern.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");// 设置日期格式
		return df.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 获取解密后的设备号
	 */
	public String getCipherDeviceId(Context context) {
		// The stored id is Base64 of AES ciphertext, and the key is the IMEI padded or cut to 16
		// characters. The method returns null when nothing is stored, when the IMEI is
		// unavailable, or when decryption yields null. The lookup uses the context argument, while
		// the IMEI comes from this instance's systemInfo.
		String cipherDeviceId = null;
		String ciperDeviceIdSM4 = AppConfig.getCipherDeviceId(context);
		GetLog.ShowLog(logTag, "CiperDeviceId,ciperDeviceIdSM4=" + ciperDeviceIdSM4,
				"D");
		if (("".equals(ciperDeviceIdSM4)) || (null == ciperDeviceIdSM4)) {
			return null;
		}

		String key = padImei(systemInfo.getIMEI());

		GetLog.ShowLog(logTag, "CiperDeviceId.java,phoneId=", "V");

		if (key == null) {
			return null;
		}
		byte[] ciperDeviceIdSM4_b = Base64.decode(ciperDeviceIdSM4, base64Flags);
		if (null != ciperDeviceIdSM4_b) {
			byte[] cipherDeviceId_b = coreComponent.SymDecrypt(AlgorithmConstant.SYM_AES,
					key, ciperDeviceIdSM4_b);
			if (cipherDeviceId_b != null) {
				cipherDeviceId = new String(cipherDeviceId_b);
				GetLog.ShowLog(logTag, "CiperDeviceId=" + cipherDeviceId, "D");
			}
		}
		return cipherDeviceId;
	}

	/**
	 * 获取设备号
	 */
	public String getDeviceId() { // 获取imei号
		// Rebuilds systemInfo if it is missing. A null IMEI becomes "", so callers get an empty
		// string rather than null.
		if (systemInfo == null) {
			systemInfo = new SystemInfoUtil(context);
		}
		String imei = systemInfo.getIMEI();
		GetLog.ShowLog(logTag, "DeviceId.java,imei=" + imei, "D");
		if (imei != null) {
			return imei;
		} else {
			return "";
		}
	}

	// 将IMEI用"0"补足16位，作为解密设备号的密钥
	private String padImei(String ime) {
		// A null IMEI yields null. Inputs longer than 16 characters are cut to their first 16, and
		// shorter ones get zeros appended, for example "12345" plus 11 zeros.
		String imeTemp = null;
		if (ime != null) {
			int length = ime.length();
			if (length > 16) {
				imeTemp = ime.substring(0, 16);
			} else if (length == 16) {
				imeTemp = ime;
			} else {
				int dif = 16 - length;
				StringBuilder s = new StringBuilder();
				for (int i = 0; i < dif; i++) {
					s.append("0");
				}
				String pad = s.toString();
				imeTemp = ime + pad;

			}
		}
		return imeTemp;

	}

	/**
	 * Unlike verifySign, publicKey is passed to the component as raw bytes with no Base64
	 * decoding, and no sync record is queued.
	 */
	public int verifySigData(int algor, byte[] plain,
			byte[] publicKey, byte[] signature) {
		
		int result = coreComponent.VerifySigData(algor, plain,
				publicKey, signature);
		return ResultUtil.CoreComponentResultCheck(result);
		
	}

	public byte[] getSymKey(String appId, int algor, byte[] digData,
			String containerId) {

		// The PIN is derived from appId rather than a user password, with the same SM3 and Base64
		// steps as importKeyPair, so keys imported there open with this PIN.
		String pin = Base64.encodeToString(
				digest(
						AlgorithmConstant.HASH_SM3,
						appId.getBytes()), 2);
		return coreComponent.GetSymKeyFromEnvelope(pin, algor,
				digData, containerId);
	}

	// 数字信封解析
	public String digitalEnvelopeAnalysis(String appId,
			String symKey, String publicKey, String cipherText,
			String containerId) {
		// Sends the envelope to the server and returns the body's cipherText field when the
		// business code maps to 0. A transport failure or exception returns null; lastResult is
		// set only when the transport code is 0, and containerId is not sent.
		String sId = RandomKeyGenerator.generateRandomString(appId.length());

		CertHttpClient chc = new CertHttpClient();
		String reqDateTime = currentTimestamp();
		DigitalEnvelopeAnalysis model = new DigitalEnvelopeAnalysis(
				reqDateTime, sId, symKey, testMode + "", publicKey, cipherText);

		try {
			HttpRes result = chc.request(context, model, appKey);
			int code = result.getErrorCode();
			String plaintext = null;
			if (code == 0) {
				int business = Integer.parseInt(result.getBody()
						.getBusinessCode());
				lastResult = ResultUtil.businessCheck(business);
				if (lastResult == 0) {
					plaintext = result.getBody().getCipherText();
				}
			}
			return plaintext;
		} catch (CertHttpException e) {

			e.printStackTrace();
			return null;
		}
	}

	/**
	 * listContainers reads every entry of this preferences file and treats any key containing
	 * "sig" as a signature certificate tag.
	 */
	static String prefsFileName = "SOFTSIMPrefsFile";

	/**
	 * Replaced with a new map on each listContainers call; the map is placed directly into that
	 * call's result.
	 */
	Map<String, String> containerStatus = null;

	public ResultVo listContainers(String appId, String cipherDeviceId) {
		containerStatus = new HashMap<String, String>();
		ResultVo mResultVo = new ResultVo();
		// Returns -3 when StringUtil.checkNull rejects the two ids.
		if (!StringUtil.checkNull(new String[]{appId, cipherDeviceId})) {
			GetLog.ShowLog(logTag, "params error", "D");
			mResultVo.setResultCode(-3);
			return mResultVo;
		}
		LogHelper.e(logTag, "开始获取容器id");

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				prefsFileName, 0);
		LogHelper.e(logTag, "开始获取容器id preference");

		if (null != sharedPreferences) {

			String containerId = "";
			for (Map.Entry<String, ?> entry : sharedPreferences.getAll()
					.entrySet()) {
				// Any key containing "sig" anywhere matches, regardless of which app or device it
				// belongs to. The id is taken from offset 4 + appId length + device id length up
				// to three characters before the end. For example, a 30-character key with a
				// 6-character appId and an 8-character device id yields substring(18, 27).
				if (entry.getKey().contains("sig")) {
					containerId = entry.getKey().substring(
							4 + appId.length() + cipherDeviceId.length(),
							entry.getKey().length() - 3);

					String cert = entry.getValue().toString();
					// A non-empty stored certificate maps to "true"; the empty value written by
					// generateKeyPair maps to "false".
					if (!"".equals(cert)) {
						containerStatus.put(containerId, "true");
					} else {
						containerStatus.put(containerId, "false");
					}
				}
			}
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			list.add(containerStatus);
			mResultVo.setContainerIdList(list);
			LogHelper.e(logTag, "获取容器id值为" + list.toString());
			return mResultVo;
		} else {
			LogHelper.e(logTag, "获取容器id值为空");
			mResultVo.setResultCode(-52);
			return mResultVo;
		}

	}

	public int[] indexesOf(String[] values, String target) {

		// The result always has 1024 slots, with match positions written from slot 0 and the rest
		// left at 0. For example, {"a","b","a"} with target "a" gives 0, 2, then zeros. Null or
		// empty input puts -1 in slot 0, more than 1024 matches overflow the array, and a null
		// element throws on equals.
		int[] outputIndexArray = new int[1024];
		if (values == null || values.length == 0) {
			outputIndexArray[0] = -1;
			return outputIndexArray;
		}
		int found = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(target)) {
				outputIndexArray[found++] = i;
			}
		}
		return outputIndexArray;
	}

	public int importKeyPair(String appId, int algor, byte[] encryptCert,
			byte[] encryptPriKey, String containerId, int useType) {

		// Uses the same appId-derived PIN as getSymKey and returns the mapped native import code;
		// the certificate and key bytes are passed through without decoding.
		String pin = Base64.encodeToString(
				digest(
						AlgorithmConstant.HASH_SM3,
						appId.getBytes()), 2);
		int result = coreComponent.ImportEncKeyPair(pin, algor, encryptCert,
				encryptPriKey, containerId, useType);
		return ResultUtil.CoreComponentResultCheck(result);
	}

}
