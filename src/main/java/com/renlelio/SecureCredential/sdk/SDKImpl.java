/*
 * Wraps CredentialService behind one shared instance: each public method checks its arguments and
 * the hasInit flag, then hands the work to base and records failures in the static mResult that
 * getLastErrorCode reports. initSDK must run first, because only policySyn, which it calls, sets
 * hasInit; every guarded method returns -23 until then. Methods without a PIN argument start a PIN
 * task on a fresh thread pool and block on a one-count CountDownLatch until the task finishes.
 * Certificate imports unpack key material, store certificates in AppConfig under container tags
 * and then report them to the server. Server status, erase and log uploads run on threads that
 * startAndWait joins before going on.
 */
package com.renlelio.SecureCredential.sdk;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.CoreComponent.CryptographicFactory;
import com.renlelio.SecureCredential.service.AppConfig;
import com.renlelio.SecureCredential.service.CredentialService;
import com.renlelio.SecureCredential.service.RandomKeyGenerator;
import com.renlelio.SecureCredential.bean.CertInfo;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.pin.ChangePinTask;
import com.renlelio.SecureCredential.pin.PinDialog;
import com.renlelio.SecureCredential.pin.PinInputTask;
import com.renlelio.SecureCredential.net.CertHttpClient;
import com.renlelio.SecureCredential.net.CertHttpException;
import com.renlelio.SecureCredential.http.base.ContainInfocert;
import com.renlelio.SecureCredential.http.base.HttpRes;
import com.renlelio.SecureCredential.http.httpModel.SynCertInfo;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;
import com.renlelio.SecureCredential.util.StringUtil;
import com.renlelio.SecureCredential.util.SystemInfoUtil;
import com.renlelio.base.se.LogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared state lives in static fields (mCore, mResult, hasInit, checkAppId), so it is the same for
 * every caller. The instance fields belong to the one object that getIntence hands out.
 */
public class SDKImpl implements ISecurityService {
    private static final String TAG = "SDKImpl";
    private static SDKImpl sdk;
    private Context mContext;
    /**
     * Last error code, shared by all methods and overwritten by each failing call. Most methods
     * leave it alone on success, so getLastErrorCode can still report an older failure; policySyn
     * resets it to 0 at the start.
     */
    private static int mResult;
    /**
     * Set only at the end of policySyn. The early returns there, for verify flag "1" or a failed
     * initSoComponent, leave it false. An HTTP error or a non-zero business code still sets it
     * true.
     */
    private static boolean hasInit = false;//是否初始化
    /**
     * Created lazily through CryptographicFactory by initSDK or the import methods, then kept for
     * the rest of the process.
     */
    private static CryptoComponent mCore;
    /**
     * App id given to the PIN tasks, changePin and postLogs. initSDK sets it to appId, or to
     * "1111" while testFlag is true.
     */
    private static String checkAppId;
    private String serviceURL;
    /**
     * Does all crypto, key storage and network work; this class only checks arguments and forwards
     * calls.
     */
    CredentialService base = null;
    private SystemInfoUtil mSysInfo = null;

    /**
     * Replaced with a new cached pool by every PIN-prompting call and shut down in that call's
     * finally block, so each pool serves exactly one prompt.
     */
    ExecutorService executorService;
    /**
     * Assigned only here, so initSDK takes the "1111" branch for checkAppId and passes true to
     * base.configure.
     */
    private boolean testFlag = true;

    /**
     * Private, so getIntence is the only way to get an instance; builds the device-info helper and
     * the service from the same Context.
     */
    private SDKImpl(Context context) {
        mContext = context;
        mSysInfo = new SystemInfoUtil(context);
        base = new CredentialService(context);

    }

    /**
     * Builds the instance on the first call and returns it from then on; the Context passed on
     * later calls is ignored.
     */
    public static SDKImpl getIntence(Context context) {
        if (sdk == null) {
            sdk = new SDKImpl(context);
        }
        return sdk;
    }

    /**
     * Raw appId from the last initSDK call; it is assigned before the argument check, so even a
     * rejected call changes it.
     */
    public static String APPID = null;

    @Override
    public ResultVo initSDK(String appId, boolean debug, String serviceURL, int base64Type) {
        APPID = appId;
        this.serviceURL = serviceURL;
        // The component and its library version are needed only for logging here and for the
        // soVersion sent to policySyn.
        if (mCore == null)
            mCore = CryptographicFactory.getComponent();

        GetLog.ShowLog(TAG, "So-Version:" + mCore.getLibVersion(), "D");

        ResultVo initRV = new ResultVo();
        // checkNull fails when either value is null or empty. This early return comes after mCore
        // and APPID have already been set, but before hasInit could change.
        if (!StringUtil.checkNull(new String[]{appId, serviceURL})) {
            GetLog.ShowLog(TAG, "initService params error ", "D");
            mResult = -3;
            initRV.setResultCode(mResult);
            return initRV;
        }
        checkAppId = appId;
        if (testFlag) {
            checkAppId = "1111";
        }
        // configure and initSoComponent run before policySyn, which then calls initSoComponent
        // again with either "1111" or the real appID, depending on the server's verify flag.
        base.configure(appId, serviceURL, base64Type, testFlag);
        base.initSoComponent("1111");

        // The reset argument is false here; policySyn also sets hasInit, which the later
        // delCertByCId calls require.
        initRV = policySyn(appId, false, mCore.getLibVersion());
        if (initRV.getServiceTime() != null) {
            LogHelper.d(TAG, "时间存在：" + initRV.getServiceTime());
        }

        // A non-zero device-change code wins over the sync code. For example, a sync result of 0
        // with a device check of -x returns -x, while a sync result of -1 with a device check of 0
        // keeps -1.
        mResult = base.checkDeviceChange(debug);
        if (mResult != 0) {
            initRV.setResultCode(mResult);
        }
        // 清理本地已经删除的证书信息
        ResultVo containerIdListRv = getContainerIdList(appId, initRV.getCipherDeviceId());
        Map<String, String> map = new HashMap<>();
        // Any exception while reading the list leaves map empty, and the pruning is then skipped.
        try {
            if (null != containerIdListRv.getContainerIdList() && containerIdListRv.getContainerIdList().size() > 0) {
                map = containerIdListRv.getContainerIdList().get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: a list map {A:"true", B:"true", C:"false"} with isLate keys {A} leaves
        // {B:"true", C:"false"}, so only B is deleted. getIsLate is never null here, because
        // policySyn always sets a map first.
        if (map.size() > 0) {
            for (String key : initRV.getIsLate().keySet()) {
                map.remove(key);
            }

            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    if ("true".equals(entry.getValue())) {
                        // Each deletion first joins an UpdateCertStatusThread for that container,
                        // so initSDK waits for one server round trip per pruned container.
                        delCertByCId(appId, entry.getKey());
                    }
                }
            }

        }

        return initRV;
    }


    @Override
    public ResultVo applyCert(User user, String appId, String oldPin, int pinType, int algorithmID, String signType, String encType) {
        ResultVo applyRV = new ResultVo();

        // 检验appId、pin为非空
        if (!StringUtil.checkNull(new String[]{appId, oldPin})) {
            GetLog.ShowLog(TAG, "params error", "D");
            applyRV.setResultCode(-3);
            return applyRV;
        }

        if (!hasInit) {
            applyRV.setResultCode(-23);
            return applyRV;
        }
        return base.applyCert(user, appId, oldPin, pinType, algorithmID, signType, encType);
    }

    @Override
    public ResultVo applyCert(User user, String appId, int pinType, int algorithmID, String signType) {
        ResultVo applyRV = new ResultVo();

        // 检验appId、signType为非空
        if (!StringUtil.checkNull(new String[]{appId, signType})) {
            mResult = -3;
            GetLog.ShowLog(TAG, "getCert params error ", "D");
            return null;
        }

        if (!hasInit) {
            applyRV.setResultCode(-23);
            return applyRV;
        } else {
            // The calling thread blocks in latch.await until the PinDialog counts the latch down,
            // so this must not be called on a thread the dialog itself needs.
            executorService = Executors.newCachedThreadPool();
            final CountDownLatch latch = new CountDownLatch(1);
            //本地生成随机containerid
            String containerId = RandomKeyGenerator.generateRandomString(appId.length());
            applyRV.setContainerId(containerId);
            PinDialog pinBoard = new PinDialog(latch, mContext, base, checkAppId, containerId);
            executorService.execute(pinBoard);
            try {
                latch.await();
            } catch (InterruptedException e) {
                applyRV.setResultCode(-47);
                return applyRV;
            } finally {
                // Runs on both the normal and the interrupted path, so the pool never outlives
                // this call.
                executorService.shutdownNow();
            }

            GetLog.ShowLog(TAG, "\u5bee\u7b46in\u59af\u2033\u7d21,applyCert,pinBoard.inputPin=", "D");
            // An empty or null pinValue yields -1. Otherwise the entered PIN is used for the
            // request, with encType set to an empty string.
            if (!"".equals(pinBoard.pinValue) && pinBoard.pinValue != null) {
                return base.applyCert(user, appId, pinBoard.pinValue, pinType, algorithmID, signType, "");
            } else {
                applyRV.setResultCode(-1);
                return applyRV;
            }
        }
    }

    @Override
    public byte[] symEncrypt(int algID, byte[] key, byte[] input) {
        String smKey = key == null ? null : new String(key);

        if (smKey == null || smKey.equals("") || input == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "symencrypt params error ", "D");
            return null;
        }
        if (smKey.length() < 16) {
            mResult = -31;
            return null;
        }
        byte[] result = base.symEncrypt(algID, smKey, input);
        // A null result from base is recorded as the generic -1.
        if (result == null) {
            mResult = -1;
        }
        return result;
    }

    @Override
    public byte[] symDecrypt(int algID, byte[] key, byte[] input) {
        if (key == null || key.length == 0 || input == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "symencrypt params error ", "D");
            return null;
        }
        byte[] result = base.symDecrypt(algID, new String(key), input);
        if (result == null) {
            mResult = -1;
        }
        return result;
    }


    @Override
    public byte[] asyEncrypt(int algID, String certBase64, byte[] dataIn) {
        if (certBase64 == null || dataIn == null || "".equals(certBase64)) {
            mResult = -3;
            GetLog.ShowLog(TAG, "asyEncrypt params error ", "D");
            return null;
        }
        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "asyEncrypt no init ", "D");
            return null;
        }

        CertInfo certinfo = analysisCert(certBase64.getBytes());
        // A certificate that cannot be parsed, or that has no public key, returns null without
        // changing mResult here.
        if (null == certinfo) {
            return null;
        }

        String pubKey = certinfo.getPubkey();
        if (null == pubKey) {
            return null;
        }
        LogHelper.d(TAG, "pubKey: " + pubKey);

        //如果是sm2_recommend，替换值
        if (104 == algID) {
            algID = 103;
        }

        byte[] result = base.asyEncrypt(algID, pubKey.getBytes(), dataIn, certinfo.getCertSN());
        if (result == null) {
            mResult = -1;
        }
        return result;
    }

    @Override
    public byte[] asyDecrypt(int algID, byte[] input, String appId, String containerId) {

        if (input == null || appId == null || containerId == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "asyDecrypt params error ", "D");
            return null;
        }

        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "asyDecrypt no init ", "D");
            return null;
        }

        String realPin = Base64.encodeToString(sdk.getHash(301, appId.getBytes()), 2);
        return base.asyDecrypt(algID, input, realPin, containerId);
    }

    @Override
    public byte[] asyDecrypt(int algID, byte[] input, String containerId) {

        if (input == null || containerId == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "asyDecrypt params error ", "D");
            return null;
        }

        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "asyDecrypt no init ", "D");
            return null;
        } else {
            executorService = Executors.newCachedThreadPool();
            final CountDownLatch latch = new CountDownLatch(1);
            PinInputTask pinBoard = new PinInputTask(latch, mContext, base, checkAppId, containerId);
            executorService.execute(pinBoard);
            try {
                latch.await();
            } catch (InterruptedException e) {
                mResult = -2;
                return null;
            } finally {
                executorService.shutdownNow();
            }

            String pin = pinBoard.pinValue;
            if (pinBoard.resultCode == 0 && !"".equals(pin) && pin != null) {
                // The entered PIN is passed to base as the task returned it; no hashing happens in
                // this method.
                return base.asyDecrypt(algID, input, pin, containerId);
            } else {
                mResult = -2;
                return null;
            }
        }
    }

    @Override
    public byte[] signature(int algID, byte[] input, String appId, String containerId) {
        GetLog.ShowLog(TAG, "开始签名：algorithm=" + algID + ";input=" + input + ";containerId=" + containerId, "D");
        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "signature no init ", "D");
            return null;
        }
        // Hashing uses getHash, which returns null before init. The hasInit check above therefore
        // has to come first.
        String realPin = appId == null ? null : Base64.encodeToString(sdk.getHash(301, appId.getBytes()), 2);
        if (input == null || realPin == null || containerId == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "signature params error ", "D");
            return null;
        }

        return base.sign(algID, input, realPin, containerId);
    }

    @Override
    public byte[] signature(int algID, byte[] input, String containerId) {
        if (input == null || containerId == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "signature params error ", "D");
            return null;
        }

        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "signaturePinModel no init ", "D");
            return null;
        } else {
            executorService = Executors.newCachedThreadPool();
            final CountDownLatch latch = new CountDownLatch(1);
            PinInputTask pinBoard = new PinInputTask(latch, mContext, base, checkAppId, containerId);
            executorService.execute(pinBoard);
            try {
                latch.await();
            } catch (InterruptedException e) {
                mResult = -2;
                return null;
            } finally {
                executorService.shutdownNow();
            }

            String pin = pinBoard.pinValue;

            GetLog.ShowLog(TAG, "\u5bee\u7b46in,signature,userPin=", "V");

            if (pinBoard.resultCode == 0 && !"".equals(pin) && pin != null) {
                return base.sign(algID, input, pin, containerId);
            } else {
                return null;
            }
        }
    }

    @Override
    public int verifySignature(int algID, String certBase64, byte[] input, byte[] signValue) {
        if (certBase64 == null || "".equals(certBase64) || input == null || signValue == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "verifySignature params error ", "D");
            return mResult;
        }

        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "verifySignature no init ", "D");
            return mResult;
        } else {
            //如果是sm2_recommend，替换值
            if (104 == algID) {
                algID = 103;
            }
            CertInfo certinfo = analysisCert(certBase64.getBytes());
            if (certinfo != null && certinfo.getPubkey() != null && certinfo.getCertSN() != null) {
                return base.verifySign(algID, certinfo.getPubkey().getBytes(), input, signValue, certinfo.getCertSN());
            } else {
                mResult = -2;
            }

            return mResult;
        }
    }

    @Override
    public byte[] getHash(int algID, byte[] input) {
        if (input == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "getHash params error ", "D");
            return null;
        }

        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "getHash no init ", "D");
            return null;
        } else {
            return base.digest(algID, input);
        }
    }

    @Override
    public int fileEncrypt(int algID, String filePath, String outPath, String smKey, boolean base64) {
        if (!StringUtil.checkNull(new String[]{filePath, outPath, smKey})) {
            mResult = -3;
            GetLog.ShowLog(TAG, "fileEncrypt params error ", "D");
            return mResult;
        }
        if (smKey.length() < 16) {
            mResult = -31;
            return mResult;
        }
        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "fileEncrypt no init ", "D");
            return mResult;
        } else {
            return base.fileEncrypt(algID, filePath, outPath, smKey, base64);
        }
    }

    @Override
    public int fileDecrypt(int algID, String filePath, String outPath, String smKey, boolean base64) {
        if (!StringUtil.checkNull(new String[]{outPath, filePath, smKey})) {
            mResult = -3;
            GetLog.ShowLog(TAG, "fileDecrypt params error ", "D");
            return mResult;
        }

        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "fileDecrypt no init ", "D");
            return mResult;
        } else {
            return base.fileDecrypt(algID, filePath, outPath, smKey, base64);
        }
    }


    @Override
    public String getCert(String containerId, int certType, String appId) {
        //首先参数为空判断，返回值是参数错误
        if (!StringUtil.checkNull(new String[]{containerId})) {
            mResult = -3;
            GetLog.ShowLog(TAG, "getCert params error ", "D");
            return null;
        }
        //客户端未初始化
        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "getCert no init ", "D");
            return null;
        }
        //获取证书，非空时以字符串返回
        if (base.getCert(appId, certType, containerId) != null) {
            return new String(base.getCert(appId, certType, containerId));
        }
        return null;
    }

    @Override
    public CertInfo analysisCert(byte[] cert) {
        if (cert == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "analysisCert params error ", "D");
            return null;
        }

        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "analysisCert no init ", "D");
            return null;
        }

        return base.analysisCert(cert);
    }

    @Override
    public ResultVo modPin(String oldPin, String newPin, String containerId, int type) {

        ResultVo result = new ResultVo();
        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "modPin no init ", "D");
            result.setResultCode(mResult);
            return result;
        }
        // Hashing needs hasInit, which the check above guarantees; otherwise getHash would return
        // null.
        String oldPinHash = oldPin == null ? null : Base64.encodeToString(sdk.getHash(301, oldPin.getBytes()), 2);
        String newPinHash = newPin == null ? null : Base64.encodeToString(sdk.getHash(301, newPin.getBytes()), 2);

        if (!StringUtil.checkNull(new String[]{newPinHash, oldPinHash, containerId})) {
            mResult = -3;
            GetLog.ShowLog(TAG, "modPin params error ", "D");
            result.setResultCode(mResult);
            return result;
        }

        if (type != 104) {
            return base.modifyPin(oldPinHash, newPinHash, containerId);
        } else {
            result = base.changePin(oldPinHash, newPinHash, containerId, checkAppId);
            if (0 == result.getResultCode()) {//oldpin和newpin修改成功
                return base.modifyPin(oldPinHash, newPinHash, containerId);
            } else {
                return result;
            }
        }
    }

    //修改pin码，移动端带控件
    @Override
    public ResultVo modPin(String containerId, int type) {
        ResultVo result = new ResultVo();
        if (!hasInit) {
            mResult = -23;
            result.setResultCode(mResult);
            GetLog.ShowLog(TAG, "modPin no init ", "D");
            return result;
        }
        executorService = Executors.newCachedThreadPool();
        final CountDownLatch latch = new CountDownLatch(1);
        ChangePinTask pinTask = new ChangePinTask(latch, mContext, base, checkAppId, containerId);
        executorService.execute(pinTask);
        try {
            latch.await();
        } catch (InterruptedException e) {
            result.setResultCode(-2);
            return result;
        } finally {
            executorService.shutdownNow();
        }
        if (pinTask.resultCode != 0) {
            result.setResultCode(-13);//重新输入新口令失败
            return result;
        }
        if ("".equals(pinTask.confirmedPin) || pinTask.confirmedPin == null) {
            result.setResultCode(-1);
            return result;
        } else {
            if (type == 104) {//协同容器的服务端PIN码也要修改
                // oldPin and confirmedPin are used as the task produced them; this method does not
                // hash them.
                result = base.changePin(pinTask.oldPin, pinTask.confirmedPin, containerId, checkAppId);
                if (0 != result.getResultCode()) {
                    return result;
                }
            }
            result = base.modifyPin(pinTask.oldPin, pinTask.confirmedPin, containerId);
            return result;
        }
    }

    @Override
    public int getLastErrorCode() {
        return mResult;
    }


    @Override
    public int destroyAllCerts(String appId) {

        startAndWait(new UpdateCertStatusThread(appId, ""));

        int result = base.destroyAllKeys();

        if (result == 0) {
            GetLog.ShowLog(TAG, "destroyAllCerts ing... ", "D");
            AppConfig.clearCertInfo(mContext);
            AppConfig.clearDeviceKey(mContext);
        }
        return result;
    }

    @Override
    public int destroyDevice(String appId) {

        startAndWait(new UpdateCertStatusThread(appId, ""));

        //删除所有证书
        int result = base.destroyAllKeys();

        if (result == 0) {
            AppConfig.clearAppInfo(mContext);
            AppConfig.clearDeviceKey(mContext);
        }
        return result;
    }

    /**
     * Wipes local keys first and only then runs the erase sync, using the cipherEquipmentId passed
     * in. If destroyAllKeys fails, nothing is cleared and the server is not told.
     */
    public int clearDevice(String appId, String cipherEquipmentId) {
        //删除所有证书，销毁所有key
        int result = base.destroyAllKeys();

        if (result == 0) {
            AppConfig.clearAppInfo(mContext);
            AppConfig.clearDeviceKey(mContext);
            GetLog.ShowLog(TAG, "调用擦除同步 ", "D");
            //执行擦除同步
            startAndWait(new EraseCertStatusThread(appId, cipherEquipmentId));
        }
        return result;
    }

    @Override
    public int UnLockPin(String cardPIN) {
        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "UnLockPin no init ", "D");
            return mResult;
        } else {
            return base.unlockPin(cardPIN);
        }

    }

    @Override
    public int delCertByCId(String appId, String containerId) {
        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "delCertByCId no init ", "D");
            return mResult;
        } else {
            startAndWait(new UpdateCertStatusThread(appId, containerId));
            return base.deleteBusinessInfo(appId, containerId);
        }
    }

    @Override
    public String getAppFingerprint(int certType, int hashType, String containerId) {
        if (!hasInit) {
            mResult = -23;
            GetLog.ShowLog(TAG, "getAppFingerprint no init ", "D");
            return null;
        } else {
            return base.getAppFingerprint(certType, hashType, containerId);
        }
    }


    @Override
    public ResultVo checkPin(String cardPIN, String containerId) {
        ResultVo result = new ResultVo();
        if (!hasInit) {
            mResult = -23;
            result.setResultCode(mResult);
            GetLog.ShowLog(TAG, "checkPin no init ", "D");
            return result;
        } else {
            String pinHash = Base64.encodeToString(sdk.getHash(301, cardPIN.getBytes()), 2);
            return base.checkPin(pinHash, containerId);//调用core核验PIN码
        }
    }

    /**
     * Syncs policy with the server and turns the response into an error code and a container
     * status map. Server verify flag "1" returns -22 at once, with hasInit left false and no log
     * upload. A business code of 100013 clears app info and the device key before -1 is returned.
     */
    private ResultVo policySyn(String appID, boolean reset, String soVersion) {
        ResultVo result = new ResultVo();
        result.setIsLate(new HashMap());
        // Starting from 0 keeps an error from an earlier call out of this init result.
        mResult = 0;
        GetLog.ShowLog(TAG, "信息同步入参" + appID, "E");
        GetLog.ShowLog(TAG, "信息同步入参" + reset, "E");
        GetLog.ShowLog(TAG, "信息同步入参" + soVersion, "E");
        HttpRes retData = base.securityPolicySync(appID, false, soVersion);
        int code = retData.getErrorCode();
        if (code == 0) {
            String verifyFlag = retData.getBody().getVeriftyFlag();
            if (verifyFlag.equals("1")) {
                mResult = -22;
                result.setResultCode(mResult);
                return result;
            }
            //判断是否是验证签名
            if (verifyFlag.equals("0"))
                appID = "1111";
            // For verify flag "0", initSoComponent gets "1111"; for any other flag it gets the
            // appID that was passed in.
            System.out.println("     --->是否是验证签名：" + appID + "------>>hasInit" + hasInit);
            int initResult = base.initSoComponent(appID);
            System.out.println("APP初始化结果：" + initResult);
            if (initResult != 0) {
                mResult = -24;//初始化APPID失败
                result.setResultCode(initResult);
                return result;
            }
            code = Integer.parseInt(retData.getBody().getBusinessCode());
            if (code != 0) {
                if (code == 100013) {
                    AppConfig.clearAppInfo(mContext);
                    AppConfig.clearDeviceKey(mContext);
                }
                mResult = -1;
            } else {
                GetLog.ShowLog(TAG, "code-->" + code, "d");
                String appStatus = retData.getBody().getAppStatus();
                String cipherEquipmentStatus = retData.getBody().getCipherEquipmentStatus();
                String devStatus = retData.getBody().getDevStatus();
                List<ContainInfocert> containInfoCertlist = retData.getBody().getContainInfocertList();//获取证书列表
                // containerStatus and containerId are parallel arrays filled from the same list
                // index.
                int listLen = containInfoCertlist.size();
                String[] containerStatus = new String[listLen];
                String[] containerId = new String[listLen];

                for (int i = 0; i < containerStatus.length; i++) {
                    ContainInfocert mcon = containInfoCertlist.get(i);
                    containerStatus[i] = mcon.getCertStatus();
                    containerId[i] = mcon.getContainId();
                }
                String cipherEquipmentID = retData.getBody().getCipherEquipmentId();

                // The device id is saved locally and returned, and initSDK uses it to list
                // containers for pruning.
                AppConfig.saveCipherEquipmentId(mContext, cipherEquipmentID);
                result.setCipherDeviceId(cipherEquipmentID);
                GetLog.ShowLog(TAG, "cipherEquipmentID保存" + cipherEquipmentID, "d");
                // Status checks run only when the server lists at least one container. Later
                // checks overwrite earlier ones, so the last match wins. For example, appStatus
                // "2" with devStatus "3" gives -5 and then -30, and -30 is returned.
                if (containerStatus.length != 0) {
                    // indexesOf returns the positions that hold "5". When it finds as many as
                    // there are containers, every container is in that state: statuses ["5","5"]
                    // give a length of 2, equal to listLen, and so -999.
                    int[] in1 = base.indexesOf(containerStatus, "5");

                    if ("5".equals(appStatus) ||
                            "5".equals(cipherEquipmentStatus) ||
                            "5".equals(devStatus) ||
                            listLen == in1.length) {
                        mResult = -999;
                    }
                    if ("2".equals(appStatus)) {
                        mResult = -5;

                    }
                    if ("2".equals(cipherEquipmentStatus)) {
                        mResult = -39;
                    }
                    if ("2".equals(devStatus)) {
                        mResult = -6;
                    }
                    if (listLen == base.indexesOf(containerStatus, "1").length) {
                        mResult = -41;
                    }
                    if ("3".equals(appStatus)) {
                        mResult = -43;
                    }
                    if ("3".equals(cipherEquipmentStatus)) {
                        mResult = -40;
                    }
                    // Status "4" wipes the device through clearDevice, which also runs the erase
                    // sync, and then reports -22.
                    if (cipherEquipmentStatus.equals("4")) {
                        this.clearDevice(appID, cipherEquipmentID);
                        mResult = -22;
                    }
                    if (listLen == base.indexesOf(containerStatus, "2").length) {

                        mResult = -46;
                    }
                    if ("3".equals(devStatus)) {
                        mResult = -30;
                    }

                    result.setCipherDeviceId(retData.getBody().getCipherEquipmentId());
                    // Maps each container id to "2" when its status is "3", and to "1" otherwise.
                    // For example, [("c1","3"), ("c2","0")] gives {c1:"2", c2:"1"}. initSDK spares
                    // every key of this map from pruning.
                    Map map = new HashMap();
                    for (int i = 0; i < containerId.length; i++) {
                        String status = "1";
                        if ("3".equals(containerStatus[i])) {
                            status = "2";
                        }
                        map.put(containerId[i], status);
                    }
                    result.setIsLate(map);
                }
            }
        } else {
            mResult = -1;
        }

        result.setResultCode(mResult);

        // Reached on every path that passes the two early returns, including an HTTP error (-1),
        // so the guarded methods unlock even after a failed sync.
        hasInit = true;
        //上传日志
        startAndWait(new PostLogThread());

        return result;
    }

    //在新线程中执行并等它做完：调用方随后会清除它读的证书和设备号，base的风险日志库也不能两个线程同时用
    private static void startAndWait(Thread thread) {
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Inner class that reads the outer base and checkAppId at run time, not when it is
     * constructed.
     */
    class PostLogThread extends Thread {
        public PostLogThread() {
        }

        @Override
        public void run() {
            base.postLogs(checkAppId);//上传日志
        }
    }

    /**
     * An empty containerId is what destroyAllCerts and destroyDevice pass. The result is only
     * logged and never reaches the caller.
     */
    class UpdateCertStatusThread extends Thread {
        private String appId;
        private String containerId;

        public UpdateCertStatusThread(String appId, String containerId) {
            super();
            this.appId = appId;
            this.containerId = containerId;
        }

        @Override
        public void run() {
            ResultVo updateCertStatus = base.updateCertStatus(appId, containerId);
            if (updateCertStatus.getResultCode() != 0) {
                GetLog.ShowLog(TAG, "delCertByCId by containerId, error rs:" + updateCertStatus.getResultCode(), "E");
            } else {
                GetLog.ShowLog(TAG, "delCertByCId by containerId, Sucess rs:" + updateCertStatus.getResultCode(), "E");

            }
        }
    }

    /**
     * containerId is always "", so the erase request names only the app and the device.
     */
    class EraseCertStatusThread extends Thread {
        private String appId;
        private String containerId;
        private String cipherEquipmentID;

        public EraseCertStatusThread(String appId, String cipherEquipmentID) {
            super();
            this.appId = appId;
            this.containerId = "";
            this.cipherEquipmentID = cipherEquipmentID;
        }

        @Override
        public void run() {

            GetLog.ShowLog(TAG, "调用擦除同步开始执行", "D");

            ResultVo updateCertStatus = base.eraseCert(appId, containerId, cipherEquipmentID);

            if (updateCertStatus.getResultCode() != 0) {
                GetLog.ShowLog(TAG, "调用擦除同步 by containerId, error rs:" + updateCertStatus.getResultCode(), "E");
            } else {
                GetLog.ShowLog(TAG, "调用擦除同步 by containerId, Sucess rs:" + updateCertStatus.getResultCode(), "E");

            }
        }
    }

    /**
     * Has no hasInit check and does not touch mResult; null input returns -3 directly.
     */
    public int verifyServerSig(byte[] svrsig, byte[] sf) {
        if (svrsig == null || sf == null) {
            return -3;
        }

        return base.verifyServerCert(svrsig, sf);
    }

    @Override
    public String decryptByDeviceKey(byte[] input) {
        if (input == null) {
            mResult = -3;
            return null;
        } else {
            return base.decryptByDevKey(input);
        }
    }

    @Override
    public ResultVo updateCert(String appId, String oldPin, int index, String containerId) {
        ResultVo result = new ResultVo();

        result.setResultCode(0);
        if (!StringUtil.checkNull(new String[]{appId, oldPin, containerId})) {
            GetLog.ShowLog(TAG, "updateCert params error ", "D");
            result.setResultCode(-3);
            return result;
        }
        if (!hasInit) {
            result.setResultCode(-23);
            return result;
        }
        GetLog.ShowLog(TAG, "pin 前 ", "E");
        GetLog.ShowLog(TAG, "containerId" + containerId, "E");

        int pinResult = checkPin(oldPin, containerId).getResultCode();
        if (pinResult != 0) {
            GetLog.ShowLog(TAG, "cheak pin error ", "E");
            result.setResultCode(pinResult);
            return result;
        } else {
            oldPin = Base64.encodeToString(getHash(301, oldPin.getBytes()), 2);
        }

        return base.updateCert(appId, oldPin, containerId, index);
    }

    @Override
    public int checkCertTime(String appID, String syncTime, String cipherEquipmentID, String containerId) {

        if (!StringUtil.checkNull(new String[]{appID, syncTime, cipherEquipmentID, containerId})) {
            GetLog.ShowLog(TAG, "参数错误 ", "D");
            return -3;
        } else {

            String certKey = CredentialService.signContainerTag(appID, cipherEquipmentID, containerId);
            String certInfoBase64 = AppConfig.getCert(mContext, certKey);
            if (certInfoBase64 == null || certInfoBase64.equals("")) {
                GetLog.ShowLog(TAG, "未查询到证书 ", "D");
                return -1;
            } else {
                CertInfo certinfo = analysisCert(certInfoBase64.getBytes());
                if (certinfo == null) {
                    GetLog.ShowLog(TAG, "证书解析失败 ", "D");
                    return -2;
                }


                LogHelper.d(TAG, "证书到期时间：" + certinfo.getNotAfter());

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);    //定义转换格式

                Date serviceTime = null;
                Date certTime = null;
                try {
                    serviceTime = sdf.parse(syncTime);
                    // The first eight characters of notAfter are read as year, month and day, so a
                    // value starting YYYYMMDD becomes YYYY-MM-DD before parsing.
                    String notAfter = certinfo.getNotAfter();
                    String certTimeStr = notAfter.substring(0, 4) + "-" + notAfter.substring(
                            4, 6) + "-" + notAfter.substring(6, 8);

                    certTime = sdf.parse(certTimeStr);

                } catch (ParseException e) {
                    GetLog.ShowLog(TAG, "证书解析失败 ", "D");
                    return -2;
                }
                // before is false when both dates fall on the same day, so a certificate that
                // expires on the sync day already counts as expired (102).
                boolean before = serviceTime.before(certTime);//false证书已过期
                LogHelper.d(TAG, "服务器时间是否小于证书时间：" + before);
                if (before) {
                    long intervaTime = certTime.getTime() - serviceTime.getTime();
                    // Integer division gives whole days. An expiry 30 days after syncTime gives 30
                    // and returns 101, while 31 days returns 0.
                    long countD = intervaTime / (1000 * 60 * 60 * 24);
                    LogHelper.d(TAG, "证书距离到期时间还有---->" + countD + "<----天");

                    if (countD <= 30) {
                        return 101;//有效期30天内
                    } else {
                        return 0;
                    }

                } else {
                    return 102;//证书过期
                }

            }
        }
    }

    @Override
    public int verifySigBySM2Pubkey(int algID, byte[] plainData, byte[] pubKey, byte[] signValue) {
        if (pubKey == null || signValue == null || plainData == null) {
            mResult = -3;
            GetLog.ShowLog(TAG, "verifySigBySM2Pubkey params error ", "D");
            return mResult;
        } else {
            byte[] pureKey = new byte[64];
            if (pubKey.length == 91) {
                System.arraycopy(pubKey, 27, pureKey, 0, 64);
            } else if (pubKey.length == 64) {
                System.arraycopy(pubKey, 0, pureKey, 0, 64);

            } else {
                mResult = -3;
                GetLog.ShowLog(TAG, "public key length is error ", "D");
                return mResult;
            }
            return base.verifySigData(algID, plainData, pureKey, signValue);
        }
    }

    /**
     * Base64 flag used for every encode and decode in the import methods, the same value as the
     * literal 2 used when hashing PINs.
     */
    private int Base64Type = 2;

    @Override
    public ResultVo generateKeyPair(String appId, int algorithmID, String cipherEquipmentID, String containerId, String cardPIN) {
        ResultVo generateKeyPairRv = new ResultVo();

        // 检验appId、cipherEquipmentID为非空
        if (!StringUtil.checkNull(new String[]{appId, cipherEquipmentID})) {
            GetLog.ShowLog(TAG, "params error", "D");
            generateKeyPairRv.setResultCode(-3);
            return generateKeyPairRv;
        }

        if (!hasInit) {
            generateKeyPairRv.setResultCode(-23);
            return generateKeyPairRv;
        }
        return base.generateKeyPair(appId, algorithmID, cardPIN, cipherEquipmentID, containerId);
    }

    @Override
    public ResultVo getContainerIdList(String appId, String cipherEquipmentId) {
        return base.listContainers(appId, cipherEquipmentId);
    }

    @Override
    public int importCertInfo_SH(String appId, int algorithmID, String cipherEquipmentID, String containerID, String containerPIN, String signatureCert, String encryptCert, String p7, int p7Algorithm) {

        int res = 0;
        LogHelper.d(TAG, "------------->>写入证书开始");
        if (!StringUtil.checkNull(new String[]{appId, algorithmID + "", containerID, containerPIN, signatureCert, p7Algorithm + ""})) {
            GetLog.ShowLog(TAG, "params error", "D");
            return -3; //参数错误
        }
        if (!hasInit) {
            return -23;
        }
        // containerPIN is checked here, where it is hashed, but getSymKey and importKeyPair below
        // receive the raw PIN.
        int pinResult = checkPin(containerPIN, containerID).getResultCode();
        if (pinResult != 0) {
            return pinResult;
        }
        if (null == mCore) {
            mCore = CryptographicFactory.getComponent();
        }

        System.out.println("appID:" + appId + "algorithm:" + algorithmID + "CipherEquipmentID:" + cipherEquipmentID + "containerId:" + containerID
                + "signatureCert:" + signatureCert + "encryptCert:" + encryptCert + "p7:" + p7 + "p7Algorithm:" + p7Algorithm);

        if (encryptCert != null && !"".equals(encryptCert)) {
            // 206 means p7 is unwrapped by base.getSymKey. A result of 3 bytes or fewer is an
            // error code in its first byte, which ResultUtil converts.
            if (p7Algorithm == 206) {
                LogHelper.d(TAG, "------------->>SM1");
                if (!"".equals(p7) && null != p7) {
                    byte[] transmitSymmAndCipher = base.getSymKey(containerPIN, algorithmID, Base64.decode(p7.getBytes(), Base64Type), containerID);
                    if (null == transmitSymmAndCipher) {
                        LogHelper.d(TAG, "没有秘钥");
                        System.out.println("没有解析出秘钥");
                        return -9999;
                    }
                    int backs = transmitSymmAndCipher.length;
                    LogHelper.d(TAG, "长度：" + backs);
                    if (backs <= 3) {
                        LogHelper.d(TAG, "错误了：" + transmitSymmAndCipher[0]);
                        System.out.println("错误了：" + transmitSymmAndCipher[0]);
                        return ResultUtil.CoreComponentResultCheck(transmitSymmAndCipher[0]);
                    }
                    // 最后一个字节为对称密钥长度，其前依次为对称密钥和密文
                    byte[] symKey = new byte[transmitSymmAndCipher[backs - 1]];
                    for (int i = 0; i < transmitSymmAndCipher[backs - 1]; i++) {
                        symKey[i] = transmitSymmAndCipher[i];
                    }

                    byte[] cipherText = new byte[(backs - 1) - transmitSymmAndCipher[backs - 1]];
                    for (int i = 0, j = transmitSymmAndCipher[backs - 1]; j < backs - 1; j++, i++) {
                        cipherText[i] = transmitSymmAndCipher[j];
                    }

                    String symKeyBase64 = Base64.encodeToString(symKey, Base64Type);
                    String cipherTextBase64 = Base64.encodeToString(cipherText, Base64Type);
                    LogHelper.d(TAG, "密文：" + cipherTextBase64);
                    System.out.println("密文：" + cipherTextBase64);
                    CertInfo eccCert = analysisCert(encryptCert.getBytes());
                    CertInfo certinfo = analysisCert(signatureCert.getBytes());
                    LogHelper.d(TAG, "加密证书公钥：" + certinfo.getPubkey());
                    System.out.println("加密证书公钥：" + certinfo.getPubkey());
                    // The envelope is opened using the signature certificate's public key after it
                    // gets the DER header. A null or empty result returns -9998, and the decoded
                    // output is then imported with 202.
                    String envelope_result = base.digitalEnvelopeAnalysis(appId, symKeyBase64, Base64.encodeToString(sm2PubKeyDerEncode(Base64.decode(certinfo.getPubkey(), Base64Type)), Base64Type), cipherTextBase64, containerID);
                    if (null == envelope_result || "".equals(envelope_result)) {
                        LogHelper.d(TAG, "解信封失败：");
                        System.out.println("解信封失败：");
                        return -9998;
                    }
                    LogHelper.d(TAG, "成功解信封");
                    System.out.println("成功解信封");
                    res = base.importKeyPair(containerPIN, algorithmID, Base64.decode(encryptCert.getBytes(), Base64Type), Base64.decode(envelope_result.getBytes(), Base64Type), containerID, 202);
                    if (res != 0) {
                        return res;
                    }
                }
            } else if (p7Algorithm == 202 || p7Algorithm == 201 || p7Algorithm == 203) {
                LogHelper.d(TAG, "------------->>SM4");
                if (!"".equals(p7) && null != p7) {
                    res = base.importKeyPair(containerPIN, algorithmID, Base64.decode(encryptCert.getBytes(), Base64Type), Base64.decode(p7.getBytes(), Base64Type), containerID, p7Algorithm);

                    if (res != 0) {
                        return res;
                    }

                }
            } else {
                return -301; // 传入算法有误
            }

            // The encryption certificate is saved under encryptContainerTag, and the signature
            // certificate under signContainerTag, which is the key checkCertTime reads.
            String versionCert = CredentialService.encryptContainerTag(appId, cipherEquipmentID, containerID);
            AppConfig.saveCert(mContext, encryptCert, versionCert);

        }

        String versionCert = CredentialService.signContainerTag(appId, cipherEquipmentID, containerID);
        AppConfig.saveCert(mContext, signatureCert, versionCert);

        // Stored per container; importCertInfo rejects a later import whose algorithmID differs
        // from this value.
        AppConfig.saveAlgorithm(mContext, containerID, algorithmID);

        // 将证书信息同步到服务端
        String syncTime = base.currentTimestamp();
        String requestTime = RandomKeyGenerator.generateRandomString(appId.length());
        String usdName = mSysInfo.getIMEI();
        String devSysLevel = mSysInfo.OSVersion();
        String devFactoryName = mSysInfo.Manufactures();
        String devFactoryModels = mSysInfo.PhonModels();
        String encAlgorithmFlag = "";
        String sigAlgorithmFlag = "";
        // Example: 101 gives enc "1" and sig "1"; 103 gives enc "1" and sig "2"; 104 gives "2" for
        // both. Any other algorithm sends empty flags.
        if (algorithmID == 103 || algorithmID == 101) {
            encAlgorithmFlag = "1";
        } else if (algorithmID == 104) {
            encAlgorithmFlag = "2";
        }

        if (algorithmID == 101) {
            sigAlgorithmFlag = "1";
        } else if (algorithmID == 103 || algorithmID == 104) {
            sigAlgorithmFlag = "2";
        }

        // requestTime is a random string as long as appId, and testMode is sent as a string.
        SynCertInfo checkCertInfo = new SynCertInfo(syncTime, requestTime, CredentialService.testMode + "", appId,
                usdName, cipherEquipmentID, devSysLevel, devFactoryName, devFactoryModels, containerID,
                "", sigAlgorithmFlag, encAlgorithmFlag, signatureCert, encryptCert, "");


        CertHttpClient certHttp = new CertHttpClient();

        try {
            // The result is 0 only for an HTTP code of 0 and a business code of "000000"; anything
            // else, including CertHttpException, gives -1. The certificates saved above stay
            // stored even when the sync fails.
            HttpRes httpres = certHttp.syncCertInfo(mContext, checkCertInfo, serviceURL);
            int httpErrorCode = httpres.getErrorCode();
            int res1;
            if (httpErrorCode != 0) {
                res1 = -1;
            } else {
                String businessCode = httpres.getBody().getBusinessCode();
                if (businessCode.equals("000000")) {
                    res1 = 0;
                } else {
                    res1 = -1;
                }
            }
            return res1;
        } catch (CertHttpException e) {
            return -1;
        }

    }

    @Override
    public int importCertInfo(String appId, int algorithmID, String cipherEquipmentID, String containerID, String containerPIN, String signatureCert, String encryptCert, String p7, int p7Algorithm) {

        LogHelper.d(TAG, "------------->>写入证书开始");
        if (!StringUtil.checkNull(new String[]{appId, algorithmID + "", containerID, containerPIN, signatureCert, p7Algorithm + ""})) {
            GetLog.ShowLog(TAG, "params error", "D");
            return -3; //参数错误
        }

        // The saved value is written by the import methods at the end of a successful local
        // import.
        int savedAlgorithm = AppConfig.getAlgorithm(mContext, containerID);
        if (algorithmID != savedAlgorithm) {
            return -52;
        }
        if (!hasInit) {
            return -23;
        }
        if (encryptCert != null && !"".equals(encryptCert)) {
            CertInfo certinfo = analysisCert(encryptCert.getBytes());
            LogHelper.d(TAG, "加密证书公钥：" + certinfo.getPubkey());
            System.out.println("加密证书公钥：" + certinfo.getPubkey());

            String pubKkMi1 = certinfo.getPubkey();
            try {
                if (algorithmID == 103 || algorithmID == 104) {
                    pubKkMi1 = Base64.encodeToString(sm2PubKeyDerEncode(Base64.decode(certinfo.getPubkey(), Base64Type)), Base64Type);
                    LogHelper.d(TAG, "加头公钥：" + pubKkMi1);
                    System.out.println("加头公钥：" + pubKkMi1);
                }
            } catch (Exception e) {

                e.printStackTrace();
                return -52;

            }
        }

        int pinResult = checkPin(containerPIN, containerID).getResultCode();
        if (pinResult != 0) {
            return pinResult;
        }
        if (null == mCore)
            mCore = CryptographicFactory.getComponent();

        System.out.println("appID:" + appId + "algorithm:" + algorithmID + "CipherEquipmentID:" + cipherEquipmentID + "containerId:" + containerID
                + "signatureCert:" + signatureCert + "encryptCert:" + encryptCert + "p7:" + p7 + "p7Algorithm:" + p7Algorithm);

        if (encryptCert != null && !"".equals(encryptCert)) {
            if (p7Algorithm == 206) {
                LogHelper.d(TAG, "------------->>SM1");
                System.out.println("------------->>SM1");
                if (!"".equals(p7) && null != p7) {
                    byte[] transmitSymmAndCipher = base.getSymKey(containerPIN, algorithmID, Base64.decode(p7.getBytes(), Base64Type), containerID);
                    if (null == transmitSymmAndCipher) {
                        LogHelper.d(TAG, "没有秘钥");
                        System.out.println("没有解析出秘钥");
                        return -9999;
                    }
                    int backs = transmitSymmAndCipher.length;
                    LogHelper.d(TAG, "长度：" + backs);
                    if (backs <= 3) {
                        LogHelper.d(TAG, "错误了：" + transmitSymmAndCipher[0]);
                        System.out.println("错误了：" + transmitSymmAndCipher[0]);
                        return ResultUtil.CoreComponentResultCheck(transmitSymmAndCipher[0]);
                    }
                    // 最后一个字节为对称密钥长度，其前依次为对称密钥和密文
                    byte[] symKey = new byte[transmitSymmAndCipher[backs - 1]];
                    for (int i = 0; i < transmitSymmAndCipher[backs - 1]; i++) {
                        symKey[i] = transmitSymmAndCipher[i];
                    }

                    byte[] cipherText = new byte[(backs - 1) - transmitSymmAndCipher[backs - 1]];
                    for (int i = 0, j = transmitSymmAndCipher[backs - 1]; j < backs - 1; j++, i++) {
                        cipherText[i] = transmitSymmAndCipher[j];
                    }

                    String symKeyBase64 = Base64.encodeToString(symKey, Base64Type);
                    String cipherTextBase64 = Base64.encodeToString(cipherText, Base64Type);
                    LogHelper.d(TAG, "密文：" + cipherTextBase64);
                    System.out.println("密文：" + cipherTextBase64);
                    CertInfo certinfo = analysisCert(signatureCert.getBytes());
                    LogHelper.d(TAG, "加密证书公钥：" + certinfo.getPubkey());
                    System.out.println("加密证书公钥：" + certinfo.getPubkey());

                    String envelope_result = base.digitalEnvelopeAnalysis(appId, symKeyBase64,
                            Base64.encodeToString(sm2PubKeyDerEncode(Base64.decode(certinfo.getPubkey(), Base64Type)), Base64Type), cipherTextBase64, containerID);

                    // Only a null result counts as failure here; importCertInfo_SH also rejects an
                    // empty one.
                    if (null == envelope_result) {
                        LogHelper.d(TAG, "解信封失败：");
                        System.out.println("解信封失败：");
                        return -9998;
                    }
                    LogHelper.d(TAG, "成功解信封");
                    System.out.println("成功解信封");
                    int immportPri = base.importKeyPair(containerPIN, algorithmID, Base64.decode(encryptCert.getBytes(), Base64Type), Base64.decode(envelope_result.getBytes(), Base64Type), containerID, 202);
                    if (immportPri != 0) {

                        return immportPri;
                    }
                }
            } else if (p7Algorithm == 202 || p7Algorithm == 201 || p7Algorithm == 203) {
                LogHelper.d(TAG, "------------->>P7算法：" + p7Algorithm);
                if (!"".equals(p7) && null != p7) {
                    int immportPri = base.importKeyPair(containerPIN, algorithmID, Base64.decode(encryptCert.getBytes(), Base64Type), Base64.decode(p7.getBytes(), Base64Type), containerID, p7Algorithm);
                    if (immportPri != 0) {
                        return immportPri;
                    }
                }
            } else {
                return -301; // 传入算法有误
            }

            String versionCert = CredentialService.encryptContainerTag(appId, cipherEquipmentID, containerID);
            AppConfig.saveCert(mContext, encryptCert, versionCert);

        }

        String versionCert = CredentialService.signContainerTag(appId, cipherEquipmentID, containerID);
        AppConfig.saveCert(mContext, signatureCert, versionCert);

        AppConfig.saveAlgorithm(mContext, containerID, algorithmID);
        String syncTime = base.currentTimestamp();
        String requestTime = RandomKeyGenerator.generateRandomString(appId.length());
        String usdName = mSysInfo.getIMEI();
        String devSysLevel = mSysInfo.OSVersion();
        String devFactoryName = mSysInfo.Manufactures();
        String devFactoryModels = mSysInfo.PhonModels();
        // The defaults are "2", so algorithms other than 101, 103 and 104 send "2" for both flags,
        // not empty strings.
        String encAlgorithmFlag = "2";

        if (algorithmID == 101 || algorithmID == 103) {
            encAlgorithmFlag = "1";
        } else if (algorithmID == 104) {
            encAlgorithmFlag = "2";
        }

        String sigAlgorithmFlag = "2";

        if (algorithmID == 101) {
            sigAlgorithmFlag = "1";
        } else if (algorithmID == 103 || algorithmID == 104) {
            sigAlgorithmFlag = "2";
        }
        SynCertInfo checkCertInfo = new SynCertInfo(syncTime, requestTime, CredentialService.testMode + "", appId,
                usdName, cipherEquipmentID, devSysLevel, devFactoryName, devFactoryModels, containerID,
                "", sigAlgorithmFlag, encAlgorithmFlag, signatureCert, encryptCert, "");

        CertHttpClient certHttp = new CertHttpClient();
        try {
            HttpRes httpres = certHttp.syncCertInfo(mContext, checkCertInfo, serviceURL);
            int httpErrorCode = httpres.getErrorCode();
            int res1;
            if (httpErrorCode != 0) {
                res1 = -1;
            } else {
                String businessCode = httpres.getBody().getBusinessCode();
                if (businessCode.equals("000000")) {
                    res1 = 0;
                } else {
                    res1 = -1;
                }
            }
            return res1;
        } catch (CertHttpException e) {
            return -1;
        }


    }

    // 为64字节SM2公钥加上DER编码头，输出91字节
    private static byte[] sm2PubKeyDerEncode(byte[] pubKey) {
        if (pubKey == null) {
            System.out.println(" 参数错误");
            return null;
        }
        byte[] sm2_prefix = {0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2a, (byte) 0x86,
                0x48, (byte) 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a,
                (byte) 0x81, 0x1c, (byte) 0xcf, 0x55, 0x01, (byte) 0x82, 0x2d, 0x03, 0x42, 0x00, 0x04};


        // The size 91 is the 27-byte header plus a 64-byte key.
        byte[] outputBytes = new byte[91];
        for (int i = 0; i < sm2_prefix.length; i++) {
            outputBytes[i] = sm2_prefix[i];
        }
        for (int i = 0; i < pubKey.length; i++) {
            outputBytes[i + sm2_prefix.length] = pubKey[i];
        }
        return outputBytes;
    }

}
