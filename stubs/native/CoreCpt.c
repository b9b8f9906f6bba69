/* Stand-in for the native core libCoreCpt: every native of SoftMethods forwards to the static Java method of the same name and parameter types on stub.corecpt.CoreCpt. */
#include <jni.h>

#define B "[B"
#define S "Ljava/lang/String;"
#define UNPAREN(...) __VA_ARGS__

/* FindClass uses the loader of the class whose native is running, so the stub class is found. */
static jmethodID target(JNIEnv *env, const char *name, const char *sig, jclass *cls)
{
    *cls = (*env)->FindClass(env, "stub/corecpt/CoreCpt");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

/* FWDX(return type, Call<kind>Method, C symbol suffix, Java name, signature, (, params), (, args)) */
#define FWDX(ret, kind, cname, jname, sig, params, args) \
    JNIEXPORT ret JNICALL Java_com_renlelio_SecureCredential_CoreComponent_SoftMethods_##cname(JNIEnv *env, jobject self UNPAREN params) \
    { \
        jclass cls; \
        jmethodID m = target(env, jname, sig, &cls); \
        return m ? (ret)(*env)->CallStatic##kind##Method(env, cls, m UNPAREN args) : (ret)0; \
    }
#define FWD(ret, kind, name, sig, params, args) FWDX(ret, kind, name, #name, sig, params, args)

FWD(jbyteArray, Object, SignDataWithThresholdPart, "(I" B S S ")" B, (, jint a, jbyteArray b, jstring c, jstring d), (, a, b, c, d))
FWD(jbyteArray, Object, SignDataWithThresholdFull, "(I" S S B B B ")" B, (, jint a, jstring b, jstring c, jbyteArray d, jbyteArray e, jbyteArray f), (, a, b, c, d, e, f))
FWD(jbyteArray, Object, DecryptThresholdPart, "(I" B S S ")" B, (, jint a, jbyteArray b, jstring c, jstring d), (, a, b, c, d))
FWD(jbyteArray, Object, DecryptThresholdFull, "(I" B S S B ")" B, (, jint a, jbyteArray b, jstring c, jstring d, jbyteArray e), (, a, b, c, d, e))
FWD(jint, Int, InitSoComponent, "(" S S S S ")I", (, jstring a, jstring b, jstring c, jstring d), (, a, b, c, d))
FWD(jint, Int, CloseSoComponent, "(" S ")I", (, jstring a), (, a))
FWD(jbyteArray, Object, GenKeyPair, "(I" S S ")" B, (, jint a, jstring b, jstring c), (, a, b, c))
FWD(jint, Int, ImportEncBusinessKeyPair, "(" S "I" B B B S S "I)I", (, jstring a, jint b, jbyteArray c, jbyteArray d, jbyteArray e, jstring f, jstring g, jint h), (, a, b, c, d, e, f, g, h))
FWD(jbyteArray, Object, SignByBusinessKey, "(I" B "I" S S S ")" B, (, jint a, jbyteArray b, jint c, jstring d, jstring e, jstring f), (, a, b, c, d, e, f))
FWD(jint, Int, VerifySigData, "(I" B B B ")I", (, jint a, jbyteArray b, jbyteArray c, jbyteArray d), (, a, b, c, d))
FWD(jbyteArray, Object, SymEncrypt, "(I" S B ")" B, (, jint a, jstring b, jbyteArray c), (, a, b, c))
FWD(jbyteArray, Object, SymDecrypt, "(I" S B ")" B, (, jint a, jstring b, jbyteArray c), (, a, b, c))
FWD(jbyteArray, Object, ExtPubKeyEncrypt, "(I" B B ")" B, (, jint a, jbyteArray b, jbyteArray c), (, a, b, c))
FWD(jbyteArray, Object, DecryptByBusinessKey, "(I" S B S S ")" B, (, jint a, jstring b, jbyteArray c, jstring d, jstring e), (, a, b, c, d, e))
FWD(jbyteArray, Object, GetHash, "(I" B ")" B, (, jint a, jbyteArray b), (, a, b))
FWD(jbyteArray, Object, GetCertItem, "(" B "I)" B, (, jbyteArray a, jint b), (, a, b))
FWD(jbyteArray, Object, EncryptByServerCert, "(" B ")" B, (, jbyteArray a), (, a))
FWDX(jint, Int, VerifyByServerCert___3B_3B, "VerifyByServerCert", "(" B B ")I", (, jbyteArray a, jbyteArray b), (, a, b))
FWDX(jint, Int, VerifyByServerCert___3B_3BLjava_lang_String_2, "VerifyByServerCert", "(" B B S ")I", (, jbyteArray a, jbyteArray b, jstring c), (, a, b, c))
FWD(jbyteArray, Object, SignatureByDevKey, "(" B "I" S ")" B, (, jbyteArray a, jint b, jstring c), (, a, b, c))
FWD(jbyteArray, Object, DecryptByDevKey, "(" B "I" S ")" B, (, jbyteArray a, jint b, jstring c), (, a, b, c))
FWD(jstring, Object, getLibVersion, "()" S, (), ())
FWD(jint, Int, UnLockPin, "(" S ")I", (, jstring a), (, a))
FWD(jint, Int, DeleteBussinessInfo, "(" S ")I", (, jstring a), (, a))
FWD(jstring, Object, GetAppFingerprint, "(I" S "I)" S, (, jint a, jstring b, jint c), (, a, b, c))
FWD(jint, Int, CheckPin, "(" S S ")I", (, jstring a, jstring b), (, a, b))
FWD(jbyteArray, Object, GetSymKeyFromEnvelope, "(" S "I" B S ")" B, (, jstring a, jint b, jbyteArray c, jstring d), (, a, b, c, d))
FWD(jint, Int, DestroyAllKeys, "()I", (), ())
FWD(jint, Int, CheckApp, "(II" S S ")I", (, jint a, jint b, jstring c, jstring d), (, a, b, c, d))
FWD(jint, Int, ModifyUserPin, "(" S S S ")I", (, jstring a, jstring b, jstring c), (, a, b, c))
FWD(jbyteArray, Object, ExportPublicKey, "(" S "Z)" B, (, jstring a, jboolean b), (, a, b))
FWD(jint, Int, ImportEncKeyPair, "(" S "I" B B S "I)I", (, jstring a, jint b, jbyteArray c, jbyteArray d, jstring e, jint f), (, a, b, c, d, e, f))
FWD(jbyteArray, Object, SignData, "(I" B S S ")" B, (, jint a, jbyteArray b, jstring c, jstring d), (, a, b, c, d))
FWD(jbyteArray, Object, DecryptData, "(I" S B S ")" B, (, jint a, jstring b, jbyteArray c, jstring d), (, a, b, c, d))
FWD(jint, Int, DeleteContainer, "(" S ")I", (, jstring a), (, a))
FWD(jbyteArray, Object, GetRandom, "(I)" B, (, jint a), (, a))
FWD(jintArray, Object, GetPINInfo, "(" S ")[I", (, jstring a), (, a))
FWD(jbyteArray, Object, GenThresholdKeyPair, "(I" S S B ")" B, (, jint a, jstring b, jstring c, jbyteArray d), (, a, b, c, d))
