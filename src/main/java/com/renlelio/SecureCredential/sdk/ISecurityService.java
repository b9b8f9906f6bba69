/*
 * Declares every operation an app calls on the SDK; SDKImpl.getIntence returns an implementation,
 * and the example calls initSDK before anything else. Results come in three shapes: ResultVo for
 * calls that also return data such as a container id or certificates, byte arrays for
 * cryptographic output, and int codes.
 */
package com.renlelio.SecureCredential.sdk;

import com.renlelio.SecureCredential.bean.CertInfo;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;

/**
 * The SDK's public interface, implemented by SDKImpl.
 */
public interface ISecurityService {

	ResultVo initSDK(String appId, boolean debug, String serviceURL, int base64Type);

	/**
	 * The example passes the appId as oldPin, 103 as pinType and 202 as algorithmID; the returned
	 * ResultVo carries the container id that later signature and asyDecrypt calls need.
	 */
	ResultVo applyCert(User user, String appId, String oldPin, int pinType, int algorithmID, String signType, String encType);

	ResultVo applyCert(User user, String appId, int pinType, int algorithmID, String signType);

	byte[] symEncrypt(int algID, byte[] key, byte[] input);

	byte[] symDecrypt(int algID, byte[] key, byte[] input);

	/**
	 * The example passes the applyCert result's getEncryptCert here, and its getSignatureCert to
	 * verifySignature.
	 */
	byte[] asyEncrypt(int algID, String certBase64, byte[] dataIn);

	/**
	 * Can return null, which the example checks before decoding the plain text.
	 */
	byte[] asyDecrypt(int algID, byte[] input, String appId, String containerId);

	byte[] asyDecrypt(int algID, byte[] input, String containerId);

	/**
	 * Returns null when signing fails; getLastErrorCode then gives the reason.
	 */
	byte[] signature(int algID, byte[] input, String appId, String containerId);

	byte[] signature(int algID, byte[] input, String containerId);

	int verifySignature(int algID, String certBase64, byte[] input, byte[] signValue);

	byte[] getHash(int algID, byte[] input);

	int fileEncrypt(int algID, String filePath, String outPath, String smKey, boolean base64);

	int fileDecrypt(int algID, String filePath, String outPath, String smKey, boolean base64);

	String getCert(String containerId, int certType, String appId);

	/**
	 * The example passes the bytes of getSignatureCert and reads getSubjectDN from the result.
	 */
	CertInfo analysisCert(byte[] cert);

	ResultVo modPin(String oldPin, String newPin, String containerId, int type);

	ResultVo modPin(String containerId, int type);

	int getLastErrorCode();

	int destroyAllCerts(String appId);

	int destroyDevice(String appId);

	int UnLockPin(String cardPIN);

	int delCertByCId(String appId, String containerId);

	String getAppFingerprint(int certType, int hashType, String containerId);

	ResultVo checkPin(String cardPIN, String containerId);

	String decryptByDeviceKey(byte[] input);

	ResultVo updateCert(String appId, String oldPin, int index, String containerId);

	int checkCertTime(String appID, String syncTime, String cipherEquipmentID, String containerId);

	int verifySigBySM2Pubkey(int algID, byte[] plainData, byte[] pubKey, byte[] signValue);

	ResultVo generateKeyPair(String appId, int algorithmID, String cipherEquipmentID, String containerId, String cardPIN);

	ResultVo getContainerIdList(String appId, String cipherEquipmentId);

	int importCertInfo_SH(String appId, int algorithmID, String cipherEquipmentID, String containerID, String containerPIN, String signatureCert, String encryptCert, String p7, int p7Algorithm);

	int importCertInfo(String appId, int algorithmID, String cipherEquipmentID, String containerID, String containerPIN, String signatureCert, String encryptCert, String p7, int p7Algorithm);
}
