/*
 * Drives a secure element through hex APDU commands, with one method per card operation. Each
 * public method first calls ensureChannelOpen, a once-per-process probe. It then opens the channel
 * with appKey, transmits one command (several for importPrivateKey), closes the channel, and
 * either maps the status with ApduUtil.getErrorCode or returns the raw hex. Business IDs map to
 * two-character page IDs, kept in the "RelatedID" SharedPreferences together with a "busiQuantity"
 * counter; loadBusiness must run before a command so that currentBusinessId holds the page.
 * appKey, busiQuantity and channelOpened are static and shared by every instance.
 */
package com.renlelio.base.se;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlelio.SecureCredential.CoreComponent.SimMethods;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.base.se.card.ApduChannel;
import com.renlelio.base.se.card.SeConnection;
import com.renlelio.base.se.card.SeException;

/**
 * 安全元件加载公钥文件
 * <p>
 * 在执行任何命令前，都要先去执行openChannel, 以保证cap可用。执行完命后再去执行closeChannel以保证卡可用
 */
public class SecureBusinessManager {

    private ApduChannel card = null;
    private Context context;
    /**
     * Static, so each constructor call replaces the key for every instance, not just its own.
     */
    private static String appKey = "12345678900000";

    public SecureBusinessManager(Context context, String appKey)
            throws SecurityException {
        this.context = context;
        // The application context must implement SeConnection, otherwise this cast throws
        // ClassCastException.
        card = new ApduChannel((SeConnection) this.context.getApplicationContext());
        prefs = this.context.getSharedPreferences("RelatedID", 0);
        this.appKey = appKey;
    }

    /**
     * Page ID of the business last loaded; "00" means no page is mapped.
     */
    private String currentBusinessId = "";
    /**
     * Count of mapped businesses, mirrored in the "busiQuantity" preference; createBusiness
     * refuses a new page once it reaches 5.
     */
    private static int busiQuantity;
    private SharedPreferences prefs;

    /**
     * 保存业务ID对应的currentBusinessId，并将busiQuantity加一
     *
     * @param businessId
     */
    private void saveBusiness(String businessId) {
        SharedPreferences.Editor editor = prefs.edit();
        // currentBusinessId must already hold the page ID; createBusiness sets it before calling
        // here.
        editor.putString(businessId, currentBusinessId);
        editor.putInt("busiQuantity", ++busiQuantity);
        // commit writes synchronously, so the mapping is stored before the method returns.
        editor.commit();

    }


    private void loadBusiness(String businessId) {

        // Both fields are refreshed from storage, so the in-memory counter matches what any
        // instance last saved.
        currentBusinessId = prefs.getString(businessId, "00");
        busiQuantity = prefs.getInt("busiQuantity", 0);
    }

    private void removeBusiness(String businessId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(businessId);
        // Decrements from the value the last loadBusiness read, which is why callers load first.
        editor.putInt("busiQuantity", --busiQuantity);
        editor.commit();

    }

    private void clearBusiness() {
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every key, the counter included, so the next loadBusiness reads 0 and every
        // business as "00".
        editor.clear();
        editor.commit();
    }

    /**
     * Static, so one successful probe by any instance lets every later call skip it.
     */
    private static boolean channelOpened = false;
    private String logTag = "Tool";

    /**
     * 验证PIN
     *
     * @param pin PIN码
     * @return 验证 PIN码结果 =0 success; !=0 error
     * @throws SeException
     */
    public int verifyPin(String pin) throws SeException {
        ensureChannelOpen();
        try {
            // #####___Read pin_####
            card.openChannel(appKey);

            // Lc is fixed at 04, so the header declares four data bytes whatever the length of
            // pin.
            String cmd = "0020000004" + pin;

            String result = card.transmit(cmd);
            card.closeChannel();
            // getErrorCode turns the response into 0 for a 0x90 status byte and -1 for anything
            // else.
            return ApduUtil.getErrorCode(result);
        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * @return =0 success; !=0 error
     * @throws SeException
     */
    public int unlockPin(String puk, String newPin) throws SeException {
        ensureChannelOpen();
        try {
            // ############___WRITE___#####
            card.openChannel(appKey);

            String result;
            // The header has P1 and P2 set to zero; Lc, the PUK and the new PIN follow.
            String cmd = "00230000";
            // Lc counts the bytes of puk plus newPin, both given as hex. For example, puk "A1B2"
            // and newPin "C3D4E5" give 10/2 = 5, so Lc is "05".
            String lengthHex = ApduUtil.intToHex2((puk.length() + newPin.length()) / 2);
            cmd = cmd + lengthHex + puk + newPin;


            result = card.transmit(cmd);
            card.closeChannel();
            return ApduUtil.getErrorCode(result);
        } catch (Exception e) {
            LogHelper.d(logTag, e.getMessage());
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * 密钥容器生成密钥对
     *
     * @param id 密钥容器ID
     * @return 生成密钥对结果 =0 success; !=0 error
     * @throws SeException
     */
    public int generateKeyPair(String id) throws SeException {
        ensureChannelOpen();
        String data = null;
        String result;
        String p1, p2, p3;
        String cmd = null;
        data = SimMethods.DEFAULT_PIN;

        // ##############___CHANNEL_OPEN__#####################
        card.openChannel(appKey);

        // ##############___Gen__key__####################
        try {
            // Only building and transmitting the command sit inside the try. An exception from the
            // openChannel above leaves without closeChannel.
            p1 = "00";
            p2 = "00";
            // Lc is the data length in bytes, so a 12-hex-character value gives 6, written "06".
            p3 = ApduUtil.intToHex2(data.length() / 2);
            cmd = "0086" + p1 + p2 + p3 + data;

            result = card.transmit(cmd);
            // ###############___CHANNEL_CLOSE__#####################
            card.closeChannel();
            return ApduUtil.getErrorCode(result);

        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * @param id 密钥容器ID
     * @return =0 success; !=0 error
     * @throws SeException
     */
    public int login(String id) throws SeException {
        ensureChannelOpen();
        String data = null;
        String p1, p2, p3;
        String result;
        String cmd = "";

        data = SimMethods.DEFAULT_PIN;

        // ##############___CHANNEL_OPEN__#####################
        card.openChannel(appKey);

        try {
            p1 = "00";
            p2 = "00";
            p3 = ApduUtil.intToHex2(data.length() / 2);
            // Same layout as generateKeyPair but with instruction 22: P1 and P2 are 00, and Lc
            // comes from the default PIN length.
            cmd = "0022" + p1 + p2 + p3 + data;

            result = card.transmit(cmd);
            // ###############___CHANNEL_CLOSE__#####################
            card.closeChannel();
            return ApduUtil.getErrorCode(result);
        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }

    }

    /**
     * 产生随机数
     *
     * @return 随机运行结果
     * @throws SeException
     */

    public int getChallenge() throws SeException {
        ensureChannelOpen();
        String result;
        String cmd_random = "0087000000";

        card.openChannel(appKey);
        try {
            result = card.transmit(cmd_random);
            card.closeChannel();
            // Only the mapped status is returned; any data before the status word is dropped.
            return ApduUtil.getErrorCode(result);
        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * 建立页面挂载
     *
     * @param businessId 业务页ID
     *                   <p>
     *                   直接取busiQuantity(在SharePrefrence里的数据) 如果不存在则新建，ID为未被占用的最小页号
     *                   如果busiQuantity>=5, 报错误 如果存在，取已有ID
     * @return 新建业务页面结果
     * @throws SeException
     */
    public int createBusiness(String businessId) throws SeException {
        ensureChannelOpen();
        String result;
        String cmd = "008E00";
        String p3 = "00";
        String cmdData = "";
        // Reads the stored page for businessId and the counter. An existing page is reused and
        // does not count against the limit.
        loadBusiness(businessId);
        if (!currentBusinessId.equalsIgnoreCase("00")) {
            cmdData = currentBusinessId;
        } else {
            // The limit applies only to new pages: five mapped businesses block a sixth.
            if (busiQuantity >= 5) {
                throw new SeException("business is full");
            } else {
                // The lowest page ID that no business holds. For example, with pages 01 and 03
                // held, the new page is "02", so cmd becomes "008E000200".
                int page = 1;
                // getAll also returns the Integer counter, which never equals a String page ID, so
                // only mapped pages are skipped.
                while (prefs.getAll().containsValue('0' + String.valueOf(page)))
                    page++;
                currentBusinessId = '0' + String.valueOf(page);
                cmdData = currentBusinessId;
            }
        }
        // P2 carries the page and P3 is 00.
        cmd += cmdData + p3;

        card.openChannel(appKey);
        try {
            result = card.transmit(cmd);
            card.closeChannel();
            // The mapping and counter are saved only after the card accepts and only for a new
            // page, so a failed create or a reused page uses no slot.
            if (ApduUtil.getErrorCode(result) == 0 && !prefs.contains(businessId))
                saveBusiness(businessId);
            return ApduUtil.getErrorCode(result);

        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * 获取公钥证书或者密钥对
     *
     * @param pubkeyType 密钥类型（2或4）
     * @param businessId 业务页ID
     * @return 获取证书或密钥对结果
     * @throws SeException
     */
    public String exportKey(int pubkeyType, String businessId)
            throws SeException {
        ensureChannelOpen();
        String result;
        String cmd = "00D3";
        String cmdData = "";
        String p3 = "8C";
        try {
            // Only types 2 and 4 build a command. Any other type throws inside the try, so the
            // catch still calls closeChannel and wraps the message again.
            if (pubkeyType == 2 || pubkeyType == 4) {
                loadBusiness(businessId);
                cmdData = currentBusinessId;
                // P1 is the page, P2 is the type padded to two digits, and 8C is the expected
                // response length. Page 01 with type 4 gives "00D301048C".
                cmdData = cmdData + ("0" + String.valueOf(pubkeyType)) + p3;
                cmd += cmdData;


                card.openChannel(appKey);

                result = card.transmit(cmd);
                card.closeChannel();
                // The raw hex response is returned unparsed, status word included.
                return result;
            } else {
                throw new SeException("invalid pubKeyType");
            }

        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * 导入公钥
     *
     * @param pubkeyType 密钥类型（只支持2）
     * @param businessId 业务页ID
     * @param wksData    导入公钥证书或者密钥对
     * @return 导入公钥证书或密钥对结果
     * @throws SeException
     */
    public int importPublicKey(int pubkeyType, String businessId, String wksData)
            throws SeException {
        ensureChannelOpen();

        String result;
        String cmd = "00D0";
        String cmdData = "";
        String lmlv = "";
        try {
            if (pubkeyType == 2) {
                loadBusiness(businessId);
                // P1 is the page and P2 is "02". Lc counts the bytes of wksData, so 200 hex
                // characters give "64".
                cmdData = currentBusinessId + ("0" + String.valueOf(pubkeyType));
                lmlv = ApduUtil.intToHex2(wksData.length() / 2);
                cmdData += lmlv + wksData;
                cmd += cmdData;


                card.openChannel(appKey);

                result = card.transmit(cmd);
                card.closeChannel();
                // A rejected import drops the stored mapping and counter, so the page has to be
                // created again.
                if (ApduUtil.getErrorCode(result) != 0) {
                    removeBusiness(businessId);
                }
                return ApduUtil.getErrorCode(result);
            } else {
                throw new SeException("invalid pubKeyType");
            }
        } catch (Exception e) {
            // A failed import of type 2 drops the mapping; an invalid type sent nothing and keeps it.
            if (pubkeyType == 2)
                removeBusiness(businessId);
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * 清空所有业务
     *
     * @return 清空结果
     * @throws SeException
     */
    public int clearAll() throws SeException {
        ensureChannelOpen();
        String cmd, result;
        cmd = "00D4000000";
        try {
            card.openChannel(appKey);

            result = card.transmit(cmd);
            card.closeChannel();
            // Local mappings are cleared only when the card reports success, so a failed clear
            // keeps them.
            if (ApduUtil.getErrorCode(result) == 0)
                clearBusiness();
            return ApduUtil.getErrorCode(result);
        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }

    }

    /**
     * 删除页面及密钥
     *
     * @param businessId
     * @return 指定页面删除结果
     * @throws SeException
     */
    public int deleteBusiness(String businessId) throws SeException {
        ensureChannelOpen();
        String cmd = "00D200";
        String p3 = "00";
        String result;
        try {
            // ############___Delete___#####
            loadBusiness(businessId);
            // The header is 00 D2 00, followed by the page as P2 and 00 as P3. An unmapped
            // businessId sends page "00".
            cmd += currentBusinessId + p3;

            card.openChannel(appKey);

            result = card.transmit(cmd);
            card.closeChannel();
            // The mapping and counter are dropped only on success.
            if (ApduUtil.getErrorCode(result) == 0) {
                removeBusiness(businessId);
            }
            return ApduUtil.getErrorCode(result);
        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * 写入挂载页的会话密钥
     *
     * @param businessId 业务页ID
     * @param wksData    会话密钥信封
     * @return 故写入会话密钥结果
     * @throws SeException
     */
    public int writeSessionKey(String businessId, String wksData)
            throws SeException {
        ensureChannelOpen();
        String result;
        String cmd = "00D600";
        try {
            loadBusiness(businessId);
            String cmdData = currentBusinessId;

            cmd += cmdData;
            // An empty wksData yields "00", and then only the four-byte header is sent.
            String lc = ApduUtil.intToHex2(wksData.length() / 2);
            GetLog.ShowLog(logTag, "writeSessionKey p2:" + cmdData + ", lc:" + lc, "I");
            if (!"00".equals(lc)) {
                cmd += lc + wksData;
            }

            card.openChannel(appKey);

            result = card.transmit(cmd);
            card.closeChannel();
            // A rejected session key deletes the whole page through deleteBusiness, which runs its
            // own command, opens and closes the channel, and removes the mapping.
            if (ApduUtil.getErrorCode(result) != 0) {
                deleteBusiness(businessId);
            }
            return ApduUtil.getErrorCode(result);
        } catch (Exception e) {
            // deleteBusiness runs before this closeChannel. If it throws, that exception leaves
            // instead of the wrapped one.
            deleteBusiness(businessId);
            card.closeChannel();
            throw new SeException(e.getMessage());
        }

    }

    /**
     * 导入私钥信封
     *
     * @param businessId 业务页ID
     * @param esData     私钥消息组
     * @return 私钥导入结果
     * @throws SeException
     */
    public int importPrivateKey(String businessId, String esData)
            throws SeException {
        ensureChannelOpen();
        String result = "";
        String cmd = "00D500";

        loadBusiness(businessId);
        String mingLingData = currentBusinessId;

        // The channel stays open across all chunks and is closed once, at the end or on failure.
        card.openChannel(appKey);
        try {
            // Each chunk holds up to 254 bytes. For example, 600 bytes give 600/254 = 2 with
            // remainder 92, so there are three chunks, tagged 00, 01 and 02.
            int totalLength = esData.length() / 2;
            int esCount = totalLength / 254;
            if (totalLength % 254 != 0)
                esCount++;

            for (int i = 0; i < esCount; i++) {
                String esIndex;
                String esPart;
                // Chunk i is hex characters i*508 to (i+1)*508; the last runs to the end. The
                // last-chunk test comes first, so it wins when esCount is 1.
                if (i == esCount - 1) {
                    esIndex = "02";
                    esPart = esData.substring(i * 508, esData.length());
                } else if (i == 0) {
                    esIndex = "00";
                    esPart = esData.substring(0, 508);
                } else {
                    esIndex = "01";
                    esPart = esData.substring(i * 508, i * 508 + 508);
                }
                // Lc adds one for the index byte, so a full 254-byte chunk gives 255, written
                // "ff".
                String mingLingLenHex = ApduUtil.intToHex2(esPart.length() / 2 + 1);
                // one command per chunk: page ID, Lc, chunk index, chunk data
                mingLingData = currentBusinessId + mingLingLenHex + esIndex + esPart;

                result = card.transmit(cmd + mingLingData);
                byte[] res = ApduUtil.hexToBytes(result);
                // The byte is promoted to int, so 0x90 read as signed -112 equals 0xffffff90. Any
                // other status byte closes the channel and stops the import.
                if (res[res.length - 2] != 0xffffff90) {
                    card.closeChannel();
                    throw new SeException("improt privatekey err");
                }
            }
            card.closeChannel();
            // The returned code comes from the last chunk's response.
            return ApduUtil.getErrorCode(result);
        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * @return =0 success; !=0 error
     * @throws SeException
     */
    public int changePin(String oldPin, String newPin) throws SeException {
        ensureChannelOpen();
        String dataLength = "";
        String result;
        String cmd_changePin = "00210000";
        String data;

        try {
            card.openChannel(appKey);

            // There are two nested lengths. For example, an 8-byte old PIN (16 hex) plus a 20-hex
            // new PIN give an inner "08", then 38 hex = 19 bytes gives an outer "13".
            dataLength = ApduUtil.intToHex2(oldPin.length() / 2);
            data = dataLength + oldPin + newPin;
            dataLength = ApduUtil.intToHex2(data.length() / 2);
            data = dataLength + data;
            // The header 00 21 00 00 is followed by the outer length, acting as Lc, then the inner
            // length and both PINs.
            cmd_changePin += data;

            result = card.transmit(cmd_changePin);
            card.closeChannel();
            return ApduUtil.getErrorCode(result);
        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * @param businessId 业务页ID
     * @param digest     命令数据
     * @return 卡片返回的数据
     * @throws SeException
     */
    public String sign(String businessId, String digest)
            throws SeException {
        ensureChannelOpen();
        String result;
        String cmd_digest = "008A00";

        loadBusiness(businessId);

        String data_len = ApduUtil.intToHex2(digest.length() / 2);
        // P2 carries the page and Lc the digest length, so a 64-hex digest under page 02 starts
        // "008A000220".
        cmd_digest = cmd_digest + currentBusinessId + data_len + digest;

        card.openChannel(appKey);

        try {
            result = card.transmit(cmd_digest);
            card.closeChannel();
            // Returns the raw response hex, status word included, without checking it.
            return result;
        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * @param businessId 业务页ID
     * @param info       命令数据
     * @return 卡片返回的数据
     * @throws SeException
     */
    public String decrypt(String businessId, String info) throws SeException {
        ensureChannelOpen();
        String result;
        String cmd_decrypt = "008900";

        loadBusiness(businessId);

        String data_len = ApduUtil.intToHex2(info.length() / 2);

        // Same layout as sign but with instruction 89: the page as P2, then Lc and the data.
        cmd_decrypt = cmd_decrypt + currentBusinessId + data_len + info;

        card.openChannel(appKey);

        try {
            result = card.transmit(cmd_decrypt);
            card.closeChannel();
            return result;
        } catch (Exception e) {
            card.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * 确保安全元件是正常状态的，可以用的。
     *
     * @throws SeException
     */
    public void ensureChannelOpen() throws SeException {
        // Once an open has succeeded, the probe is skipped for the rest of the process.
        if (channelOpened)
            return;
        try {
            card.openChannel(appKey);
            // The flag is set before the finally closes the channel, so a failing close still
            // throws, but later calls skip the probe.
            channelOpened = true;
        } catch (Exception e) {
            throw new SeException("cap could not be used: " + e.getMessage());
        } finally {
            // The channel is closed whether or not the open worked. A close failure replaces any
            // open error.
            try {
                card.closeChannel();
            } catch (SeException se) {
                throw new SeException("cap could not be used: " + se.getMessage());
            }
        }
    }
}
