/*
 * Returns the password for a PDF file by decrypting a server-issued token with the user's key.
 * getPdfPass hashes the file with SHA-256 and looks up a token cached under the Base64 hash in the
 * plain Android database "token", dropping it when its validity has run out. Without a usable
 * cached token, requestPdfToken fetches a new one over AgentNet and the cached row is replaced.
 * The token is then Base64-decoded and decrypted with the pin. Every database helper opens and
 * closes the database on each call, and failures are recorded in the shared resultCode.
 */
package com.renlelio.SecureCredential.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.CoreComponent.CryptographicFactory;
import com.renlelio.SecureCredential.bean.AlgorithmConstant;
import com.renlelio.SecureCredential.net.AgentNet;
import com.renlelio.SecureCredential.model.GetPdfTokenModel;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PdfTokenCache {
    private String logTag="PDFService";
    private Context context;
    private CryptoComponent coreComponent;
    private String databaseName="token";
    CredentialService deviceHelper;
    private String hashAlgorithm="SHA-256";
    /**
     * Holds the last failure: -1 for hashing or decryption errors, -28 when the database can't be
     * opened, or the mapped server result. It is not reset at the start of getPdfPass.
     */
    private int resultCode;

    public PdfTokenCache(Context context){
        this.context=context;
        coreComponent= CryptographicFactory.getComponent();
        deviceHelper=new CredentialService(context);
    }


    /**
     * Returns the decrypted token as a string, or null on most failures; with isFresh true the
     * cache is skipped and a new token is always requested.
     */
    public String getPdfPass(boolean isFresh, String pin, String file_path,String userId, String certSn) {

        // CredentialService.checkAppId must be set before this call; otherwise the method returns
        // at once without touching the file or database.
        if (CredentialService.checkAppId==null||CredentialService.checkAppId.equals("")){
            GetLog.ShowLog(logTag,"must init befor", "E");
            return null;
        }

        String expDateString=null;
        String decryptTokenStr=null;
        String pdfNetToken=null;
        byte[] decryptTokenByte;
        int i;
        int tokenCreator=AlgorithmConstant.ASY_SM2;
        // Save times are written and parsed with this minute-precision pattern, so stored savetime
        // values must match it.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmm");
        Date now = new Date(System.currentTimeMillis());

        String jdbExist="SELECT count(*) FROM sqlite_master WHERE type='table' AND name='pdfToken'";
        String jdbSelectToken;
        String fileHash;


        fileHash=computeFileHash(file_path,hashAlgorithm);
        if (fileHash==null){
            GetLog.ShowLog(logTag, "getFileHash error in getPdfPass method", "D");
            return null;
        }


        // The count from sqlite_master is 0 when the pdfToken table doesn't exist yet, so the
        // table is created before any select or insert.
        i=queryInt(jdbExist);
        if (i==0){
            String jdbCreate="create table pdfToken(_id integer primary key autoincrement, fileHash text, token text,validity text,savetime text)";
            execSql(jdbCreate);
        }
        if(!isFresh){
            jdbSelectToken="select token,validity,savetime from pdfToken where fileHash=?";
            List<String[]> tempList=queryTokens(jdbSelectToken, new String[]{fileHash});
            // queryTokens returns null rather than an empty list when the hash has no row. Only
            // the first row is read, and the delete before each insert keeps at most one row per
            // hash.
            if (tempList!=null){
                pdfNetToken = tempList.get(0)[0];
                expDateString=tempList.get(0)[1];
                String saveTimeString=tempList.get(0)[2];
                if (pdfNetToken !=null&&!pdfNetToken.equals("")){
                    // the cached token is valid for "validity" minutes after it was saved
                    int expMinute=Integer.valueOf(expDateString);
                    try {
                        Date saveDate=sdf.parse(saveTimeString);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(saveDate);
                        cal.add(Calendar.MINUTE, expMinute);
                        // Example: a token saved at 12:00 with validity "30" expires at 12:30;
                        // once now is later than that, the token is cleared and a new one is
                        // requested.
                        if (cal.getTime().before(now))
                            pdfNetToken =null;
                    } catch (ParseException e) {
                        // An unparsable save time is treated as expired.
                        pdfNetToken =null;
                        GetLog.ShowLog(logTag, "validity time error:"+e.getMessage(), "D");
                    }
                }else{
                    pdfNetToken =null;
                }
            }
        }


        // A null device id makes the method return the fixed text "ciperDeviceId is null" instead
        // of null, before any network request.
        String unique_id = deviceHelper.getCipherDeviceId(context);
        if (unique_id==null)
            return "ciperDeviceId is null";

        if (pdfNetToken==null){
            GetPdfTokenModel result = requestPdfToken(fileHash,unique_id,userId,certSn);
            // requestPdfToken returns the model even when a check fails, so a null token is the
            // only failure signal used here; the reason stays in resultCode.
            pdfNetToken = result.getPdfDecryptToken();
            expDateString = result.getPdfValidity();
            if (pdfNetToken==null){
                GetLog.ShowLog(logTag, "getPdfNetToken error in getPdfPass method", "D");
                return null;
            }
            // Deleting first keeps one row per file hash, so the next lookup reads the new token.
            String jdbInsert="delete from pdfToken where fileHash=?";
            execSql(jdbInsert, new Object[]{fileHash});
            jdbInsert="insert into pdfToken (fileHash, token,validity,savetime) values(?,?,?,?)";
            // The save time is the same minute-formatted "now" that the expiry check compares
            // against.
            execSql(jdbInsert, new Object[]{fileHash, pdfNetToken, String.valueOf(expDateString), sdf.format(now)});
        }


        // The user's certificate is read with the key built by
        // CredentialService.encryptContainerTag; an empty value ends the call with null.
        String keyForQuery= CredentialService.encryptContainerTag(userId, unique_id,certSn);
        String tempString = AppConfig.getConfigValue(context, keyForQuery);

        if (tempString.equals(""))
            return null;

        // The decrypt algorithm depends on the decoded certificate: RSA when EncryptByServerCert
        // returns null, SM2 otherwise.
        if (coreComponent.EncryptByServerCert(Base64.decode(tempString.getBytes(), 0))==null)
            tokenCreator=AlgorithmConstant.ASY_RSA;

        byte[] needDecrypt = Base64.decode(pdfNetToken.getBytes(), 0);
        // The Base64-decoded token is decrypted with pin in the key-container position; null or
        // empty output sets resultCode to -1.
        decryptTokenByte=coreComponent.DecryptData(tokenCreator, pin, needDecrypt,certSn);
        if (decryptTokenByte==null||decryptTokenByte.length==0){
            GetLog.ShowLog(logTag, "get decryptTokenByte error", "D");
            resultCode=-1;
            return null;
        }

        decryptTokenStr= new String(decryptTokenByte);
        GetLog.ShowLog(logTag,"decryptTokenStr is ready","D");


        return decryptTokenStr;
    }

    /**
     * Requests a decrypt token for the file hash and returns the model in every branch. resultCode
     * ends at 0 only when the HTTP status is 200, the result string passes resultCheck and the
     * business code passes businessCheck; otherwise it holds the mapped error.
     */
    private GetPdfTokenModel requestPdfToken(String fileHash,String unique_id,String userId, String certSn) {
        // A random value with the length of userId, rounded up to even, is sent with the request.
        String pdf_natural_person = RandomKeyGenerator.generateRandomString(userId.length());

        AgentNet myHttp = new AgentNet(context, coreComponent, "", CredentialService.appKey, CredentialService.timeout);
        GetPdfTokenModel result=myHttp.createOcspRequest(pdf_natural_person, CredentialService.testMode, userId, unique_id, fileHash, certSn);
        int error_code=result.getStatusCode();

        GetLog.ShowLog(logTag,"GetPdfDecryptTokenRequest AgentNet.Request = "+error_code ,"V");
        if (error_code==200) {
            resultCode= ResultUtil.resultCheck(result.getResultStr());
            if (resultCode==0){

                // Business code 4 is mapped directly to -1 without going through businessCheck.
                if (result.getBusinessCode()==4) {
                    resultCode=-1;
                }else{
                    resultCode= ResultUtil.businessCheck(result.getBusinessCode());
                    if (resultCode==0) {
                        GetLog.ShowLog(logTag, "GetPdfDecryptToken result=" + result.getPdfDecryptToken(), "D");
                        return result;
                    }
                }
            }
        } else {
            // Non-200 statuses are mapped by NetResultCheck.
            resultCode= ResultUtil.NetResultCheck(error_code);
        }
        GetLog.ShowLog(logTag, "get pdfToken result:"+resultCode, "D");
        return result;

    }


    /**
     * Streams the file through a DigestInputStream in 1 MiB reads and returns the Base64 text of
     * the digest. Any IO or algorithm error gives null and sets resultCode to -1.
     */
    private String computeFileHash(String filePath, String algorithm) {

        String hashValue=null;
        FileInputStream fileInputStream=null;
        DigestInputStream digestInputStream=null;
        try{

            fileInputStream = new FileInputStream(
                    filePath);
            MessageDigest messageDigest =
                    MessageDigest.getInstance(algorithm);
            digestInputStream =
                    new DigestInputStream(fileInputStream,
                            messageDigest);

            int bufferSize = 1024 * 1024;
            byte[] buffer =
                    new byte[bufferSize];
            while (digestInputStream.read(buffer) > 0);
            messageDigest =
                    digestInputStream.getMessageDigest();
            byte[] resultByteArray =
                    messageDigest.digest();
            hashValue=Base64.encodeToString(resultByteArray, 0);
        } catch (IOException ex) {
            GetLog.ShowLog(logTag, "getFileHash error="+ex.getMessage(), "E");
            resultCode=-1;
            return null;
        }catch (NoSuchAlgorithmException nsae){
            GetLog.ShowLog(logTag, "getFileHash error="+nsae.getMessage(), "E");
            resultCode=-1;
            return null;
        } finally {

            // The return inside this finally overrides an earlier return, so a failed close gives
            // null even after hashing succeeded.
            try {
                if (digestInputStream != null)
                    digestInputStream.close();
                if (fileInputStream!=null)
                    fileInputStream.close();
            } catch (IOException e) {
                GetLog.ShowLog(logTag, "getFileHash error="+e.getMessage(), "E");
                resultCode=-1;
                return null;
            }
        }

        return hashValue;

    }


    /**
     * Opens the private database, runs one statement without arguments and closes it again;
     * getPdfPass uses this form to create the table.
     */
    public void execSql(String sql){

        SQLiteDatabase database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE,
                null);
        if (database != null) {
            database.execSQL(sql);
            database.close();
        }else{
            resultCode=-28;
        }
    }

    /**
     * Same as execSql, but the hash, token and times are passed as bound arguments instead of
     * being placed into the SQL text.
     */
    private void execSql(String sql, Object[] bindArgs){

        SQLiteDatabase database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE,
                null);
        if (database != null) {
            database.execSQL(sql, bindArgs);
            database.close();
        }else{
            resultCode=-28;
        }
    }

    public List<String[]> queryTokens(String sql){
        return queryTokens(sql, null);
    }

    /**
     * Reads columns by the names token, validity and savetime, so the query must select all three;
     * each row becomes a three-element array in that order. Returns null when there is no row.
     */
    private List<String[]> queryTokens(String sql, String[] selectionArgs){

        List<String[]> result=null;
        SQLiteDatabase database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE,
                null);
        if (database != null) {
            Cursor cursor = database.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result=new ArrayList<String[]>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int nameColumnIndex = cursor.getColumnIndex("token");
                        int validityColumnIndex=cursor.getColumnIndex("validity");
                        int saveTimeColumnIndex=cursor.getColumnIndex("savetime");

                        String name = cursor.getString(nameColumnIndex);
                        String validity = cursor.getString(validityColumnIndex);
                        String savetime = cursor.getString(saveTimeColumnIndex);

                        String[] tempStrings=new String[3];
                        tempStrings[0] = name;
                        tempStrings[1] = validity;
                        tempStrings[2] = savetime;
                        result.add(tempStrings);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            database.close();
        }else{
            resultCode=-28;
        }

        return result;
    }

    /**
     * Returns the first column of the first row as an int, or 0 when there is no row or the
     * database can't be opened, so a missing result reads the same as a zero count.
     */
    public int queryInt(String sql){
        int result=0;
        SQLiteDatabase database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE,
                null);
        if (database != null) {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result= cursor.getInt(0);
                }
                cursor.close();
            }
            database.close();
        }else{
            resultCode=-28;
        }
        return result;
    }

}
