// Stand-in for the native crypto core libCoreCpt: the work behind its natives (CoreCpt.c forwards here).
package stub.corecpt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.TimeZone;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.util.encoders.Hex;

/**
 * The work of the native core: each static method has the name and parameter types of a native of
 * SoftMethods, which CoreCpt.c forwards here. Arguments are read by position; behaviour and codes
 * follow stubs/README.md.
 */
public final class CoreCpt {
    private static final int MAX_TRIES = 5;
    private static final String PUK = "123456";
    private static final SecureRandom RND = new SecureRandom();
    private static File dir;
    private static String apkPath;

    private CoreCpt() {}

    /** A core result code thrown out of a call. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private interface Work<T> {
        T run() throws Exception;
    }

    private static byte[] bytes(Work<byte[]> w) {
        synchronized (CoreCpt.class) {
            try {
                return w.run();
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static int code(Work<Integer> w) {
        synchronized (CoreCpt.class) {
            try {
                return w.run();
            } catch (Fail f) {
                return f.code;
            } catch (Exception e) {
                return 1;
            }
        }
    }

    // ---- state ----

    private static File stateDir() {
        if (dir == null) throw new Fail(3);
        return dir;
    }

    private static Properties load(File f) throws IOException {
        if (!f.isFile()) return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    private static void store(File f, Properties p) throws IOException {
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
    }

    private static File file(String cid) {
        if (cid == null || cid.isEmpty() || cid.contains("/")) throw new Fail(2);
        return new File(stateDir(), cid + ".properties");
    }

    private static File[] containerFiles() {
        return stateDir().listFiles((d, name) -> name.endsWith(".properties") && !name.equals("device.properties"));
    }

    private static Properties container(String cid) throws IOException {
        Properties p = "device".equals(cid) ? null : load(file(cid));
        if (p == null) throw new Fail(6);
        return p;
    }

    /** 0, 4 (one try less), or 5 (no try left, or the wrong try used up the last). */
    private static int pinCheck(String cid, Properties p, String pin) throws IOException {
        int tries = Integer.parseInt(p.getProperty("tries"));
        if (tries <= 0) return 5;
        if (!p.getProperty("pin").equals(pin)) {
            p.setProperty("tries", String.valueOf(--tries));
            store(file(cid), p);
            return tries == 0 ? 5 : 4;
        }
        if (tries < MAX_TRIES) {
            p.setProperty("tries", String.valueOf(MAX_TRIES));
            store(file(cid), p);
        }
        return 0;
    }

    private static Properties open(String cid, String pin) throws IOException {
        Properties p = container(cid);
        int c = pinCheck(cid, p, pin);
        if (c != 0) throw new Fail(c);
        return p;
    }

    private static Properties newContainer(String cid, int alg, String pin) {
        if (pin == null) throw new Fail(2);
        Properties p = new Properties();
        p.setProperty("alg", String.valueOf(alg));
        p.setProperty("pin", pin);
        p.setProperty("tries", String.valueOf(MAX_TRIES));
        return p;
    }

    private static int alg(Properties p) {
        return Integer.parseInt(p.getProperty("alg"));
    }

    private static byte[] get(Properties p, String key) {
        String v = p.getProperty(key);
        if (v == null) throw new Fail(1);
        return Base64.getDecoder().decode(v);
    }

    private static void put(Properties p, String key, byte[] v) {
        p.setProperty(key, Base64.getEncoder().encodeToString(v));
    }

    /** The container's private key `sign` or `enc`: SM2 `d` (32 bytes) or RSA PKCS#8 by container alg. */
    private static PrivateKey priv(Properties p, String which) {
        byte[] b = get(p, which + "Priv");
        return alg(p) == 101 ? Crypto.rsaPrivate(b) : Crypto.sm2Private(new BigInteger(1, b));
    }

    private static PrivateKey deviceKey() throws IOException {
        Properties p = load(new File(stateDir(), "device.properties"));
        return Crypto.sm2Private(new BigInteger(1, get(p, "priv")));
    }

    // ---- small helpers ----

    private static ECPoint point(byte[] raw) {
        if (raw == null || raw.length != 64) throw new Fail(2);
        return Crypto.SM2.getCurve().decodePoint(Crypto.concat(new byte[] {4}, raw));
    }

    private static BigInteger n() {
        return Crypto.SM2.getN();
    }

    private static BigInteger scalar() {
        BigInteger k;
        do k = new BigInteger(256, RND); while (k.signum() == 0 || k.compareTo(n()) >= 0);
        return k;
    }

    private static PublicKey pub(byte[] k) {
        try {
            PublicKey p = k.length == 64 || k.length == 65 || k.length == 91 ? Crypto.sm2Public(k) : Crypto.rsaPublic(k);
            if (p != null) return p;
        } catch (RuntimeException e) {
            // falls through
        }
        throw new Fail(2);
    }

    private static byte[] sign(PrivateKey k, byte[] data) {
        return k instanceof ECPrivateKey ? Crypto.sm2Sign(k, data) : Crypto.rsaSign(k, data);
    }

    private static byte[] decrypt(PrivateKey k, byte[] data) {
        return k instanceof ECPrivateKey ? Crypto.sm2Decrypt(k, data) : Crypto.rsaDecrypt(k, data);
    }

    private static X509CertificateHolder pemCert(InputStream in) throws IOException {
        try (PEMParser r = new PEMParser(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
            for (Object o; (o = r.readObject()) != null; )
                if (o instanceof X509CertificateHolder) return (X509CertificateHolder) o;
        }
        throw new Fail(1);
    }

    private static PublicKey serverKey(String certPath) throws IOException {
        InputStream in = certPath == null || certPath.isEmpty()
                ? CoreCpt.class.getResourceAsStream("/stub-server-sign.pem") : new FileInputStream(certPath);
        if (in == null) throw new Fail(1);
        return Crypto.sm2Public(pemCert(in).getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
    }

    // ---- the natives ----

    public static int InitSoComponent(String appId, String filesDir, String phoneInfo, String apk) {
        return code(() -> {
            if (!"1111".equals(appId)) return 10;
            if (filesDir == null) return 2;
            File d = new File(filesDir, "corecpt");
            if (!new File(d, "business").mkdirs() && !new File(d, "business").isDirectory()) return 1;
            File dev = new File(d, "device.properties");
            if (!dev.isFile()) {
                KeyPair kp = Crypto.sm2KeyPair();
                Properties p = new Properties();
                put(p, "pub", Crypto.sm2Raw(kp.getPublic()));
                put(p, "priv", Crypto.bytes32(Crypto.sm2D(kp.getPrivate())));
                store(dev, p);
            }
            dir = d;
            apkPath = apk;
            return 0;
        });
    }

    public static int CloseSoComponent(String x) {
        synchronized (CoreCpt.class) {
            dir = null;
            return 0;
        }
    }

    /** Licence-type check: no app can be verified here. */
    public static int CheckApp(int productId, int appId, String appKey, String needInit) {
        return 10;
    }

    public static String getLibVersion() {
        return "CoreCpt-stub 1.0";
    }

    public static byte[] GetRandom(int n) {
        if (n < 0) return null;
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) chars.charAt(RND.nextInt(chars.length()));
        return b;
    }

    public static byte[] GetHash(int alg, byte[] data) {
        return Crypto.hash(alg, data);
    }

    public static byte[] GenKeyPair(int alg, String pin, String cid) {
        return bytes(() -> {
            Properties p = newContainer(cid, alg, pin);
            if (alg == 103) {
                KeyPair kp = Crypto.sm2KeyPair();
                put(p, "signPub", Crypto.sm2Raw(kp.getPublic()));
                put(p, "signPriv", Crypto.bytes32(Crypto.sm2D(kp.getPrivate())));
            } else if (alg == 101) {
                KeyPair kp = Crypto.rsaKeyPair();
                put(p, "signPub", kp.getPublic().getEncoded());
                put(p, "signPriv", kp.getPrivate().getEncoded());
            } else {
                return null;
            }
            store(file(cid), p);
            return get(p, "signPub");
        });
    }

    public static byte[] GenThresholdKeyPair(int alg, String pin, String cid, byte[] p1) {
        return bytes(() -> {
            Properties p = newContainer(cid, 104, pin);
            BigInteger d1 = scalar();
            ECPoint joint = point(p1).multiply(d1.modInverse(n())).subtract(Crypto.SM2.getG());
            put(p, "d1", Crypto.bytes32(d1));
            put(p, "signPub", Crypto.sm2Raw(joint));
            store(file(cid), p);
            return Crypto.sm2Raw(joint);
        });
    }

    public static int CheckPin(String pin, String cid) {
        return code(() -> pinCheck(cid, container(cid), pin));
    }

    public static int[] GetPINInfo(String cid) {
        synchronized (CoreCpt.class) {
            try {
                return new int[] {0, MAX_TRIES, Integer.parseInt(container(cid).getProperty("tries"))};
            } catch (Fail f) {
                return new int[] {f.code, MAX_TRIES, 0};
            } catch (Exception e) {
                return new int[] {1, MAX_TRIES, 0};
            }
        }
    }

    public static int ModifyUserPin(String oldPin, String newPin, String cid) {
        return code(() -> {
            if (newPin == null) return 2;
            Properties p = open(cid, oldPin);
            p.setProperty("pin", newPin);
            store(file(cid), p);
            return 0;
        });
    }

    public static int UnLockPin(String puk) {
        return code(() -> {
            File[] all = containerFiles();
            if (!PUK.equals(puk)) return 11;
            for (File f : all) {
                Properties p = load(f);
                p.setProperty("tries", String.valueOf(MAX_TRIES));
                store(f, p);
            }
            return 0;
        });
    }

    public static byte[] ExportPublicKey(String cid, boolean needPin) {
        return bytes(() -> get(container(cid), "signPub"));
    }

    public static int ImportEncKeyPair(String pin, int alg, byte[] cert, byte[] packet, String cid, int symAlg) {
        return code(() -> {
            Properties p = open(cid, pin);
            if (cert == null) return 2;
            if (alg(p) != 104) {
                byte[] key = packet == null ? null : Crypto.packetKey(priv(p, "sign"), packet);
                byte[] content = key == null ? null : Crypto.sym(symAlg, false, key, Crypto.packetContent(packet));
                if (content == null) return 8;
                put(p, "encPriv", content);
                try {
                    priv(p, "enc");
                } catch (RuntimeException e) {
                    return 8;
                }
            }
            put(p, "encCert", cert);
            store(file(cid), p);
            return 0;
        });
    }

    public static byte[] GetSymKeyFromEnvelope(String pin, int alg, byte[] p7, String cid) {
        synchronized (CoreCpt.class) {
            try {
                Properties p = open(cid, pin);
                byte[] key = p7 == null ? null : Crypto.packetKey(priv(p, "sign"), p7);
                if (key == null) return new byte[] {8};
                return Crypto.concat(key, Crypto.packetContent(p7), new byte[] {(byte) key.length});
            } catch (Fail f) {
                return new byte[] {(byte) f.code};
            } catch (Exception e) {
                return new byte[] {1};
            }
        }
    }

    public static byte[] SignData(int alg, byte[] data, String cid, String pin) {
        return bytes(() -> sign(priv(open(cid, pin), "sign"), data));
    }

    public static byte[] DecryptData(int alg, String cid, byte[] data, String pin) {
        return bytes(() -> decrypt(priv(open(cid, pin), "enc"), data));
    }

    public static int VerifySigData(int alg, byte[] data, byte[] pubKey, byte[] sig) {
        return code(() -> {
            PublicKey k = pub(pubKey);
            boolean sm2 = k instanceof java.security.interfaces.ECPublicKey;
            if (sm2 ? alg != 103 && alg != 104 : alg != 101) return 9;
            boolean ok = sm2 ? Crypto.sm2Verify(k, data, sig) : Crypto.rsaVerify(k, data, sig);
            return ok ? 0 : 7;
        });
    }

    public static byte[] ExtPubKeyEncrypt(int alg, byte[] pubKey, byte[] data) {
        return bytes(() -> alg == 101 ? Crypto.rsaEncrypt(Crypto.rsaPublic(pubKey), data)
                : alg == 103 || alg == 104 ? Crypto.sm2Encrypt(Crypto.sm2Public(pubKey), data) : null);
    }

    public static byte[] SymEncrypt(int alg, String key, byte[] data) {
        return key == null ? null : Crypto.sym(alg, true, key.getBytes(StandardCharsets.UTF_8), data);
    }

    public static byte[] SymDecrypt(int alg, String key, byte[] data) {
        return key == null ? null : Crypto.sym(alg, false, key.getBytes(StandardCharsets.UTF_8), data);
    }

    // two-party SM2 (container alg 104)

    private static Properties joint(String cid, String pin) throws IOException {
        Properties p = open(cid, pin);
        if (alg(p) != 104) throw new Fail(9);
        return p;
    }

    private static BigInteger num(Properties p, String key) {
        return new BigInteger(1, get(p, key));
    }

    public static byte[] SignDataWithThresholdPart(int alg, byte[] data, String pin, String cid) {
        return bytes(() -> {
            Properties p = joint(cid, pin);
            BigInteger k1 = scalar();
            byte[] e = Crypto.hash(301, Crypto.concat(Crypto.sm2Z(point(get(p, "signPub"))), data));
            put(p, "k1", Crypto.bytes32(k1));
            store(file(cid), p);
            return Crypto.concat(Crypto.sm2Raw(Crypto.SM2.getG().multiply(k1)), e);
        });
    }

    public static byte[] SignDataWithThresholdFull(int alg, String pin, String cid, byte[] s2, byte[] s3, byte[] r) {
        return bytes(() -> {
            Properties p = joint(cid, pin);
            BigInteger d1 = num(p, "d1"), k1 = num(p, "k1"), rr = new BigInteger(1, r);
            BigInteger s = d1.multiply(k1).multiply(new BigInteger(1, s2)).add(d1.multiply(new BigInteger(1, s3))).subtract(rr).mod(n());
            p.remove("k1");
            store(file(cid), p);
            return new DERSequence(new ASN1Encodable[] {new ASN1Integer(rr), new ASN1Integer(s)}).getEncoded();
        });
    }

    public static byte[] DecryptThresholdPart(int alg, byte[] cipher, String pin, String cid) {
        return bytes(() -> {
            BigInteger d1 = num(joint(cid, pin), "d1");
            ECPoint c1 = Crypto.SM2.getCurve().decodePoint(Arrays.copyOf(cipher, 65));
            return Crypto.sm2Raw(c1.multiply(d1.modInverse(n())));
        });
    }

    public static byte[] DecryptThresholdFull(int alg, byte[] cipher, String pin, String cid, byte[] t2) {
        return bytes(() -> {
            joint(cid, pin);
            if (cipher.length < 97) return null;
            ECPoint c1 = Crypto.SM2.getCurve().decodePoint(Arrays.copyOf(cipher, 65));
            byte[] xy = Crypto.sm2Raw(point(t2).subtract(c1));
            byte[] c3 = Arrays.copyOfRange(cipher, 65, 97), m = Arrays.copyOfRange(cipher, 97, cipher.length);
            for (int ct = 1, off = 0; off < m.length; ct++, off += 32) {
                byte[] t = Crypto.hash(301, Crypto.concat(xy, new byte[] {(byte) (ct >> 24), (byte) (ct >> 16), (byte) (ct >> 8), (byte) ct}));
                for (int i = 0; i < 32 && off + i < m.length; i++) m[off + i] ^= t[i];
            }
            byte[] u = Crypto.hash(301, Crypto.concat(Arrays.copyOf(xy, 32), m, Arrays.copyOfRange(xy, 32, 64)));
            return Arrays.equals(u, c3) ? m : null;
        });
    }

    // certificates, server and device

    public static byte[] GetCertItem(byte[] cert, int item) {
        return bytes(() -> {
            X509CertificateHolder h = new X509CertificateHolder(cert);
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            SubjectPublicKeyInfo spki = h.getSubjectPublicKeyInfo();
            String s;
            switch (item) {
                case 1: s = String.valueOf(h.getVersionNumber()); break;
                case 2: s = h.getSerialNumber().toString(16).toUpperCase(); break;
                case 3: s = h.getSubject().toString(); break;
                case 4: s = h.getIssuer().toString(); break;
                case 5: s = f.format(h.getNotAfter()); break;
                case 6: s = f.format(h.getNotBefore()); break;
                case 7:
                    return X9ObjectIdentifiers.id_ecPublicKey.equals(spki.getAlgorithm().getAlgorithm())
                            ? Crypto.sm2Raw(Crypto.sm2Public(spki.getPublicKeyData().getBytes())) : spki.getEncoded();
                default: return null;
            }
            return s.getBytes(StandardCharsets.UTF_8);
        });
    }

    public static int VerifyByServerCert(byte[] data, byte[] sig) {
        return VerifyByServerCert(data, sig, null);
    }

    public static int VerifyByServerCert(byte[] data, byte[] sig, String certPath) {
        return code(() -> Crypto.sm2Verify(serverKey(certPath), data, sig) ? 0 : 7);
    }

    public static byte[] EncryptByServerCert(byte[] data) {
        return bytes(() -> Crypto.sm2Encrypt(serverKey(null), data));
    }

    public static byte[] SignatureByDevKey(byte[] data, int alg, String x) {
        return bytes(() -> Crypto.sm2Sign(deviceKey(), data));
    }

    public static byte[] DecryptByDevKey(byte[] data, int alg, String x) {
        return bytes(() -> Crypto.sm2Decrypt(deviceKey(), data));
    }

    public static String GetAppFingerprint(int hashAlg, String text, int flag) {
        synchronized (CoreCpt.class) {
            if (dir == null) return null;
            byte[] h = Crypto.hash(hashAlg, (apkPath == null ? "" : apkPath).concat(String.valueOf(text)).getBytes(StandardCharsets.UTF_8));
            return h == null ? null : Hex.toHexString(h).toUpperCase();
        }
    }

    // deletion

    public static int DeleteContainer(String cid) {
        return code(() -> "device".equals(cid) || !file(cid).delete() ? 6 : 0);
    }

    public static int DestroyAllKeys() {
        return code(() -> {
            for (File f : containerFiles()) Files.delete(f.toPath());
            for (File f : new File(dir, "business").listFiles()) Files.delete(f.toPath());
            return 0;
        });
    }

    // business keys (RSA), one PKCS#8 file per id under business/

    private static File business(String bid) {
        if (bid == null || bid.isEmpty() || bid.contains("/")) throw new Fail(2);
        return new File(stateDir(), "business/" + bid);
    }

    public static int ImportEncBusinessKeyPair(String bid, int alg, byte[] devCert, byte[] encPriKey, byte[] encSessionKey,
            String token, String pin, int tag) {
        return code(() -> {
            File f = business(bid);
            byte[] session = Crypto.sm2Decrypt(deviceKey(), encSessionKey);
            byte[] key = session == null ? null : Crypto.sym(202, false, session, encPriKey);
            if (key == null) return 8;
            try {
                Crypto.rsaPrivate(key);
            } catch (RuntimeException e) {
                return 8;
            }
            Files.write(f.toPath(), key);
            return 0;
        });
    }

    private static PrivateKey businessKey(String bid) throws IOException {
        File f = business(bid);
        if (!f.isFile()) throw new Fail(6);
        return Crypto.rsaPrivate(Files.readAllBytes(f.toPath()));
    }

    public static byte[] SignByBusinessKey(int alg, byte[] data, int hashAlg, String bid, String token, String pin) {
        return bytes(() -> Crypto.rsaSign(businessKey(bid), data));
    }

    public static byte[] DecryptByBusinessKey(int alg, String bid, byte[] data, String token, String pin) {
        return bytes(() -> Crypto.rsaDecrypt(businessKey(bid), data));
    }

    public static int DeleteBussinessInfo(String bid) {
        return code(() -> business(bid).delete() ? 0 : 6);
    }
}
