/*
 * Carries the outcome of one SDK call: a result code, plus optional device, container,
 * certificate, key, time and PIN-counter data. As a Parcelable it can be sent between processes.
 * writeToParcel writes the fields in a fixed sequence, and readFromParcel reads them back in that
 * same sequence when reached through CREATOR and the private Parcel constructor. Unset strings and
 * lists are carried as null and come back as null. The PIN dialog tasks use only getResultCode
 * from the checkPin result and treat 0 as success.
 */
package com.renlelio.SecureCredential.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * 返回结果bean
 */
public class ResultVo implements Parcelable{

    /**
     *   返回码
     */
    private int    resultCode;

    /**
     *   cipherDeviceId
     */
    private String   cipherDeviceId;

    /**
     *  containerId
     */
    private String   containerId;

    /**
     *  公钥
     */
    private  String publicKey;
    /**
     * container列表
     */
    private List<Map<String, String>> containerIdList;

    private Map<String, String> isLate ;

    private  String serviceTime;

    /**
     * 签名证书
     */
    private  String signatureCert;

    /**
     * 加密证书
     */
    private  String encryptCert;

    /**
     * pin码残余次数
     */

    private  int residueTime;

    /**
     * Stays 0 unless set, and is marshalled as the final int of the parcel.
     */
    public int getResidueTime() {
        return residueTime;
    }

    public void setResidueTime(int residueTime) {
        this.residueTime = residueTime;
    }

    public Map<String, String> getIsLate() {
        return isLate;
    }

    public void setIsLate(Map<String, String> isLate) {
        this.isLate = isLate;
    }

    public List<Map<String, String>> getContainerIdList() {
        return containerIdList;
    }

    public void setContainerIdList(List<Map<String, String>> containerIdList) {
        this.containerIdList = containerIdList;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Leaves every field at its default, so resultCode is 0, the same value as
     * SDKErrorCode.SUCCESS; an unfilled result therefore reads as success.
     */
    public ResultVo(){}

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    /**
     * Parcelable factory that Android uses to rebuild instances on the receiving side; each
     * instance is filled by the private Parcel constructor.
     */
    public static final Creator<ResultVo> CREATOR = new Creator<ResultVo>() {

        @Override
        public ResultVo createFromParcel(Parcel in) {
            return new ResultVo(in);
        }

        @Override
        public ResultVo[] newArray(int size) {
            // Only allocates the array; its slots stay null until createFromParcel fills them.
            return new ResultVo[size];
        }
    };

    private ResultVo(Parcel in) {
            // Delegates to the public readFromParcel, so an existing instance can also be refilled
            // from a parcel with the same layout.
            readFromParcel(in);
    }

    /**
     * Parcel reads are positional, so this order must match writeToParcel exactly.
     */
    public void readFromParcel(Parcel in) {
        resultCode        = in.readInt();
        cipherDeviceId         = in.readString();
        containerId       = in.readString();
        signatureCert     = in.readString();
        encryptCert       = in.readString();
        publicKey         = in.readString();
        // readArrayList and readHashMap need a class loader to rebuild their values, and this
        // class's loader is passed. They return raw collection types, so the list of string maps
        // and the isLate map are assigned without element type checks.
        containerIdList   = in.readArrayList(ResultVo.class.getClassLoader());
        isLate            = in.readHashMap(ResultVo.class.getClassLoader());
        serviceTime       = in.readString();
        residueTime       = in.readInt();
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flags argument is not consulted; every field is written the same way whatever the
        // write context.
        out.writeInt(resultCode);
        out.writeString(cipherDeviceId);
        out.writeString(containerId);
        out.writeString(signatureCert);
        out.writeString(encryptCert);
        out.writeString(publicKey);
        out.writeList(containerIdList);
        out.writeMap(isLate);
        out.writeString(serviceTime);
        out.writeInt(residueTime);
    }

    /**
     *   返回码
     */
    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }


    /**
     *   返回结果
     */
    public String getCipherDeviceId() {
        return cipherDeviceId;
    }

    public void setCipherDeviceId(String cipherDeviceId) {
        this.cipherDeviceId = cipherDeviceId;
    }
    /**
     *   返回结果
     */
    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }


    /**
     *   签名证书
     */
    public String getSignatureCert() {
        return signatureCert;
    }
    public void setSignatureCert(String signatureCert) {
        this.signatureCert = signatureCert;
    }


    /**
     *  加密证书
     */
    public String getEncryptCert() {
        return encryptCert;
    }

    public void setEncryptCert(String encryptCert) {
        this.encryptCert = encryptCert;
    }


}
