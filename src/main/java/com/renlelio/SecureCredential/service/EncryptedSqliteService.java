/*
 * Opens a SQLite database encrypted with a per-database key and runs SQL on it. The constructor
 * first initializes the native crypto component. openEncryptedDatabase then either creates a
 * random database key, storing it in AppConfig under the database name after encrypting it with
 * the user's certificate, or decrypts the stored one, and keys the connection with it.
 * executeUpdate and executeQuery work only after a successful open and report failures through the
 * shared errorCode field, which getErrorCode reads back.
 */
package com.renlelio.SecureCredential.service;

import SQLite3.Database;
import SQLite3.TableResult;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.CoreComponent.CryptographicFactory;
import com.renlelio.SecureCredential.bean.AlgorithmConstant;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EncryptedSqliteService {
    private Context context;
    private SystemInfoUtil systemInfo;
    private CryptoComponent coreComponent;
    private CredentialService deviceHelper;
    private String defaultKey="1111";
    private String sourceFileTag = "Base_OAOperate.java";
    private String logTag = "SqliteService";
    private File dbFile;
    private int errorCode;
    /**
     * Set only by openEncryptedDatabase after keying succeeds; while it is null, both SQL methods
     * set errorCode to -28.
     */
    private Database database;

    public EncryptedSqliteService(Context context,boolean isDefault,String sqlitePass){
        this.context=context;
        this.systemInfo=new SystemInfoUtil(context);
        this.deviceHelper=new CredentialService(context);
        this.coreComponent= CryptographicFactory.getComponent();
        // With isDefault false, the caller's sqlitePass replaces the default key for native
        // initialization, and the field keeps that value for the object's life.
        if (!isDefault)
        defaultKey=sqlitePass;
        initSoComponent(defaultKey);
    }

    public static void initStatic(){
    }

    /**
     * Initializes the native component with the given key.
     * @return -1 if the apk path can't be read, -22 if it is empty,
     *         otherwise the checked result of the native call
     */
    public int initSoComponent(String defaultKey) {
        int result;
        String sys_data_path = context.getFilesDir().getPath();
        String apk_path=null;
        try {
            apk_path = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GetLog.ShowLog(logTag, "get apk path error:"+e.getMessage(), "E");
            return -1;
        }
        if (apk_path==null||apk_path.equals("")){
            GetLog.ShowLog(logTag, "the apk_path is null", "E");
            return -22;
        }
        // The native init id is the IMEI followed by the IMSI when the IMSI is present, so "A" and
        // "B" give "AB"; without an IMSI it is the IMEI alone.
        String dev_id=systemInfo.getIMEI();
        String sub_id=systemInfo.getIMSI();
        String unique_id=dev_id;
        if (sub_id!=null)
            unique_id+=sub_id;
        int retResult = coreComponent.InitSoComponent(defaultKey, sys_data_path,unique_id, apk_path);
        // The native return code is mapped through ResultUtil before being returned.
        result = ResultUtil.CoreComponentResultCheck(retResult);
        return result;
    }

    /**
     * Returns 0 on success, and also when a database is already open, in which case every argument
     * is ignored. It returns -38 without a device id, -10 without a stored certificate, and -14
     * when the stored key can't be decrypted or SQLite fails.
     */
    public int openEncryptedDatabase(String DatabaseName,String keyContainer,String userId,String certSn){

        int result = 0;

        dbFile = context.getDatabasePath(DatabaseName);
        // The database directory may not exist yet, and SQLite can't create the file without it.
        if (!dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }
        try {
            if (database ==null) {
                String ciperDBpin = "";
                String unique_id;
                String keyData="";
                String certTemplate = AppConfig.getConfigKey(context, DatabaseName);
                unique_id = deviceHelper.getCipherDeviceId(context);
                if (unique_id==null)
                    return -38;
                // The user's certificate is found under a config key built from user, device id
                // and certificate serial; PdfTokenCache uses the same lookup.
                String keyName= CredentialService.encryptContainerTag(userId, unique_id,certSn);
                String certValue=AppConfig.getConfigValue(context, keyName);
                int keyType=AlgorithmConstant.ASY_SM2;

                if (certValue.equals(""))
                    return -10;

                // The stored certificate is Base64-decoded; when GetCertItem returns null for item
                // 7, the key type switches from SM2 to RSA.
                if (coreComponent.GetCertItem(Base64.decode(certValue.getBytes(), 0),7)==null)
                    keyType=AlgorithmConstant.ASY_RSA;

                if (certTemplate.trim().equals("")) {
                    // no stored key yet: generate one and store it encrypted
                    ciperDBpin= RandomKeyGenerator.generateRandomString(userId.length());
                    GetLog.ShowLog(sourceFileTag, "DataBase key is generated", "D");
                    byte[] encryptedKey = coreComponent.ExtPubKeyEncrypt(keyType,certValue.getBytes(), ciperDBpin.getBytes());
                    keyData = Base64.encodeToString(encryptedKey, 0);
                    GetLog.ShowLog(sourceFileTag, "DataBase encrypt key is:" + encryptedKey, "D");
                    // Stored as Base64 under the database name, so later opens take the decrypt
                    // branch. Without this entry a new random key would be generated that does not
                    // match the existing file.
                    AppConfig.setConfigValue(context, DatabaseName, keyData);
                } else {
                    byte[] decryptedKey;
                    byte[] tmp_key = Base64.decode(certTemplate.getBytes(), 0);
                    // Decryption uses keyContainer and certSn; a null result means the key can't
                    // be recovered, and the open fails with -14.
                    decryptedKey = coreComponent.DecryptData(keyType, keyContainer, tmp_key,certSn);
                    if (decryptedKey == null)
                        return  -14;
                    ciperDBpin = new String(decryptedKey);
                    GetLog.ShowLog(sourceFileTag, "DataBase key is decrypted", "D");
                }
                // open read-write, create if missing; kept in the field only once keyed
                Database opened = new Database();
                opened.open(dbFile.getPath(), 6);
                opened.key(ciperDBpin);
                database = opened;
            }
        } catch (SQLite3.Exception e) {
            result = -14;
            GetLog.ShowLog(sourceFileTag, "init database error:"+e.getMessage(), "E");
        }

        return result;
    }

    /**
     * Returns the number of rows changed by the statement, or null on failure. errorCode becomes
     * -28 when no database is open or -1 on an SQL error, and a successful call does not clear it.
     */
    public Long executeUpdate(String sql){
        try {
            if (database!=null){
                database.exec(sql, null);
                return database.changes();
            }else{
                errorCode=-28;
            }
        } catch (SQLite3.Exception e) {
            GetLog.ShowLog(sourceFileTag, "execute sql error ：" + e.getMessage(), "D");
            errorCode = -1;
        }
        return null;
    }

    /**
     * Returns all rows as string arrays. The list is created only when the first row arrives, so
     * an empty result, a missing database and an SQL error all return null.
     */
    public List<String[]> executeQuery(String sql){
        TableResult table;
        List<String[]> tempList = null;
        if (database!=null) {
            try {
                table = database.get_table(sql);
                Vector<String[]> tempVector = table.rows;
                for (String[] strings : tempVector) {
                    if (tempList == null)
                        tempList = new ArrayList<String[]>();
                    tempList.add(strings);
                }
            }catch (SQLite3.Exception e) {
                GetLog.ShowLog(sourceFileTag, "execute query sql error ：" + e.getMessage(), "D");
                errorCode = -1;
            }
        }else{
                errorCode=-28;
            }

        return tempList;
    }

    public int getErrorCode(){
        return errorCode;
    }

}
