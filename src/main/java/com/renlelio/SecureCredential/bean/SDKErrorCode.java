/*
 * Integer status codes for SDK results, such as the resultCode carried in ResultVo. Zero is
 * success and every other code is negative. Most failures run consecutively from -1 downward,
 * grouped by subject (freezes, not-found, certificate, PIN, logout). A few values at -301, -998
 * and -999 lie outside that run.
 */
package com.renlelio.SecureCredential.bean;

/**
 * SDK 错误返回码
 *
 */
public class SDKErrorCode {
    /**
     * service 错误返回码定义
     */
    public static final int SUCCESS                         =  0;     // 完成操作(正确时的返回）
    /**
     * ERROR has the same value as the -1 that the PIN dialog tasks hold in resultCode by default
     * and set when the user presses Back.
     */
    public static final int ERROR                           = -1;     // 操作未正常完成
    public static final int EXCEPTION                       = -2;     // 操作异常终止
    public static final int PARAM_ERROR                     = -3;     // 参数输入错误
    /**
     * The freeze codes -4 to -6 cover user, communication key and device; the unique-device-code
     * variants of freeze and delete are -39 and -40.
     */
    public static final int USER_HALT                       = -4;     // 用户被冻结
    public static final int APPID_HALT                      = -5;     // 通信密钥冻结
    public static final int DEV_HALT                        = -6;     // 设备冻结
    /**
     * The not-registered codes -7 to -9 cover user, communication key and encryption device
     * identifier; -38 is the unique-device-code counterpart.
     */
    public static final int USER_NOFIND                     = -7;     // 用户未注册
    public static final int APP_NOFIND                      = -8;     // 通信密钥未申请
    public static final int DEV_NOFIND                      = -9;     // 无效的加密设备标识
    public static final int NO_CERT                         = -10;    // 获取证书返回错误
    public static final int VERIFYCODE_ERROR                = -11;    // 短消息验证码错误
    public static final int SYMKEY_ERROR                    = -12;    // SymKey错误
    /**
     * The PIN tasks do not branch on PIN_ERROR itself. Any nonzero checkPin result counts as a
     * wrong PIN and increments errorCount.
     */
    public static final int PIN_ERROR                       = -13;    // PIN码错误
    public static final int DATABASE_INIT_ERROR             = -14;    // 数据文件初始化错误
    public static final int FILE_NOEXIST                    = -15;    // 证书文件不存在
    public static final int PATH_ERROR                      = -16;    // 路径错误
    public static final int DELETE_FAIL                     = -17;    // 证书删除失败
    public static final int CERT_NOEXIST                    = -18;    // 证书不存在
    public static final int CERT_ERROR                      = -19;    // 证书已存在
    public static final int IMEI_ERROR                      = -20;    // 新旧机不匹配
    public static final int IMSI_ERROR                      = -21;    // SIM卡变换
    public static final int INIT_ERROR                      = -22;    // 初始化错误
    public static final int NO_INIT                         = -23;    // 未被初始化
    public static final int APP_CERTISSUER_UNRECOGNIZED_ERR = -24;    // 通信密钥证书颁发者未认识
    public static final int NET_TIMEOUT                     = -25;    // 网络连接超时
    public static final int SERVER_BUSY_ERR                 = -26;    // 服务器忙，稍后重试
    public static final int SELF_VERIFY_FAIL_ERR            = -27;    // 自验证失败
    public static final int DATABASE_NOINIT                 = -28;    // 数据文件没有初始化
    public static final int USER_DELETE                     = -29;    // 用户被删除
    public static final int DEV_DELETE                      = -30;    // 设备被删除
    public static final int SYMKEY_LEN_ERR                  = -31;    // SymKey长度错误
    public static final int SIG_VERIFY_ERR                  = -32;    // 签名验证错误
    public static final int VERIFYCODE_OVERDUE              = -33;    // 短消息验证码超时
    public static final int APP_STATUS_ABNOMAL              = -34;    //通信密钥状态异常
    public static final int SIMLOGIN_FAILD                  = -35;    // 登录失败 //SIM登录时没有其他原因的
    public static final int ICCIC_ERROR                     = -36;    // SIM卡读取ICCIC时失败
    public static final int UNLOCK_PIN_FAIL                 = -37;    // 帐户解锁失败
    public static final int CIPHEREQUIPMENT_NOFIND          = -38;    // 唯一设备码在服务器未注册
    public static final int CIPHEREQUIPMENT_HALT            = -39;    // 唯一设备码被服务器管理员冻结
    public static final int CIPHEREQUIPMENT_DELETE          = -40;    // 唯一设备码被服务器管理员删除
    public static final int CERT_HALT                       = -41;    // 证书被冻结
    public static final int DECRYPTION_ERROR                = -42;    // 解密失败
    /**
     * The logout codes -43 to -46 run alongside the freeze and delete codes, covering appid,
     * cipherDeviceId, the device code and the certificate.
     */
    public static final int APPID_LOGOUT                    = -43;    // appid被注销
    public static final int CIPERDEVICEID_LOGOUT            = -44;    // cipherDeviceId被注销
    public static final int DEV_LOGOUT                      = -45;    // 唯一手机码被注销
    public static final int CERT_LOGOUT                     = -46;    // 证书被注销
    public static final int DECRPTION_AGENT_PARAM_ERROR     = -47;    // agent文件解密失败：参数错误 解密文件时参数错误（conainerId和cipherDeviceId）
    public static final int CERT_EXPIRE                     = -48;    // 证书过期
    public static final int AGENT_SERVICE_LEAK_FAIL        = -49;    // agent文件解密失败：无数据 服务器反馈无数据
    /**
     * PIN_LOCK and PIN_NOT_EXIST add to the PIN-related codes that begin at PIN_ERROR (-13) and
     * UNLOCK_PIN_FAIL (-37).
     */
    public static final int PIN_LOCK                        = -50;    // pin码锁死
    public static final int PIN_NOT_EXIST                   = -51;    //pin不存在
    public static final int ALGORITHM_ERROR                 = -52;    //算法标识错误
    public static final int containerId_NULL                = -52;
    /**
     * WRONG_ALGORITHM, SDK_OVERDUE and UNKNOWN_ERR fall outside the consecutive run, so a range
     * test such as code >= -52 does not catch them; compare against the constants by name.
     */
    public static final int WRONG_ALGORITHM                 = -301;    // 没有找到对应算法
    public static final int SDK_OVERDUE                     = -998;
    public static final int UNKNOWN_ERR                     = -999;


}
