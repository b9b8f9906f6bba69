// Stand-in for the native crypto core libCoreCpt: the BouncyCastle primitives it and the authcenter stand-in use.
package stub.corecpt;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/** The crypto primitives shared by the core stand-in and the server stand-in (formats: stubs/README.md). */
public final class Crypto {
    /** Always named explicitly: Robolectric puts Conscrypt first, which lacks sm2p256v1. */
    public static final Provider BC = new BouncyCastleProvider();
    public static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
    private static final ECParameterSpec SPEC = ECNamedCurveTable.getParameterSpec("sm2p256v1");
    private static final SecureRandom RND = new SecureRandom();
    private static final byte[] USER_ID = "1234567812345678".getBytes();

    private Crypto() {}

    /** 301 SM3, 302 SHA-1; null otherwise. */
    public static byte[] hash(int alg, byte[] data) {
        Digest d = alg == 301 ? new SM3Digest() : alg == 302 ? new SHA1Digest() : null;
        if (d == null || data == null) return null;
        d.update(data, 0, data.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }

    public static KeyPair sm2KeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"), RND);
            return g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 64 bytes X||Y. */
    public static byte[] sm2Raw(PublicKey k) {
        java.security.spec.ECPoint w = ((ECPublicKey) k).getW();
        return concat(bytes32(w.getAffineX()), bytes32(w.getAffineY()));
    }

    /** 64 bytes X||Y of a point that is not infinity. */
    public static byte[] sm2Raw(ECPoint p) {
        p = p.normalize();
        return concat(bytes32(p.getAffineXCoord().toBigInteger()), bytes32(p.getAffineYCoord().toBigInteger()));
    }

    /** Accepts 64 (X||Y), 65 (04||X||Y) or 91 (DER SubjectPublicKeyInfo) bytes; null otherwise. */
    public static PublicKey sm2Public(byte[] k) {
        try {
            if (k == null) return null;
            if (k.length == 91) k = SubjectPublicKeyInfo.getInstance(k).getPublicKeyData().getBytes();
            if (k.length == 64) k = concat(new byte[] {4}, k);
            return k.length == 65 ? sm2Public(SM2.getCurve().decodePoint(k)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static PublicKey sm2Public(ECPoint p) {
        try {
            return KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(p.normalize(), SPEC));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PrivateKey sm2Private(BigInteger d) {
        try {
            return KeyFactory.getInstance("EC", BC).generatePrivate(new ECPrivateKeySpec(d, SPEC));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static BigInteger sm2D(PrivateKey k) {
        return ((ECPrivateKey) k).getS();
    }

    /** DER SEQUENCE{r,s}, SM3withSM2, default user id. */
    public static byte[] sm2Sign(PrivateKey k, byte[] data) {
        return sign("SM3withSM2", k, data);
    }

    public static boolean sm2Verify(PublicKey k, byte[] data, byte[] sig) {
        return verify("SM3withSM2", k, data, sig);
    }

    private static byte[] sign(String algorithm, PrivateKey k, byte[] data) {
        try {
            Signature s = Signature.getInstance(algorithm, BC);
            s.initSign(k, RND);
            s.update(data);
            return s.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean verify(String algorithm, PublicKey k, byte[] data, byte[] sig) {
        try {
            Signature s = Signature.getInstance(algorithm, BC);
            s.initVerify(k);
            s.update(data);
            return s.verify(sig);
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    /** C1||C3||C2, C1 uncompressed. */
    public static byte[] sm2Encrypt(PublicKey k, byte[] data) {
        try {
            SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
            ECPoint q = SM2.getCurve().decodePoint(concat(new byte[] {4}, sm2Raw(k)));
            e.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, SM2), RND));
            return e.processBlock(data, 0, data.length);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** null on failure. */
    public static byte[] sm2Decrypt(PrivateKey k, byte[] data) {
        try {
            SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
            e.init(false, new ECPrivateKeyParameters(sm2D(k), SM2));
            return e.processBlock(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** Z = SM3(ENTL||ID||a||b||xG||yG||xA||yA) for the default user id. */
    public static byte[] sm2Z(ECPoint pub) {
        int bits = USER_ID.length * 8;
        return hash(301, concat(new byte[] {(byte) (bits >> 8), (byte) bits}, USER_ID,
                bytes32(SM2.getCurve().getA().toBigInteger()), bytes32(SM2.getCurve().getB().toBigInteger()),
                sm2Raw(SM2.getG()), sm2Raw(pub)));
    }

    public static KeyPair rsaKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
            g.initialize(2048, RND);
            return g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PublicKey rsaPublic(byte[] spkiDer) {
        try {
            return KeyFactory.getInstance("RSA", BC).generatePublic(new X509EncodedKeySpec(spkiDer));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PrivateKey rsaPrivate(byte[] pkcs8) {
        try {
            return KeyFactory.getInstance("RSA", BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] rsaSign(PrivateKey k, byte[] data) {
        return sign("SHA256withRSA", k, data);
    }

    public static boolean rsaVerify(PublicKey k, byte[] data, byte[] sig) {
        return verify("SHA256withRSA", k, data, sig);
    }

    public static byte[] rsaEncrypt(PublicKey k, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
            c.init(Cipher.ENCRYPT_MODE, k, RND);
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** null on failure. */
    public static byte[] rsaDecrypt(PrivateKey k, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
            c.init(Cipher.DECRYPT_MODE, k);
            return c.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** 202 SM4 / 201 AES (first 16 key bytes), 203 DES (first 8); ECB/PKCS5Padding; null on any failure. */
    public static byte[] sym(int alg, boolean encrypt, byte[] key, byte[] data) {
        String name = alg == 202 ? "SM4" : alg == 201 ? "AES" : alg == 203 ? "DES" : null;
        int len = alg == 203 ? 8 : 16;
        if (name == null || key == null || data == null || key.length < len) return null;
        try {
            Cipher c = Cipher.getInstance(name + "/ECB/PKCS5Padding", BC);
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, len, name));
            return c.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** [2-byte L][L: random 16-byte key wrapped to `to` (SM2 if EC, else RSA)][content encrypted by symAlg]; null if symAlg fails. */
    public static byte[] wrapPacket(PublicKey to, int symAlg, byte[] content) {
        byte[] key = new byte[16];
        RND.nextBytes(key);
        byte[] body = sym(symAlg, true, key, content);
        if (body == null) return null;
        byte[] w = to instanceof ECPublicKey ? sm2Encrypt(to, key) : rsaEncrypt(to, key);
        return concat(new byte[] {(byte) (w.length >> 8), (byte) w.length}, w, body);
    }

    /** The unwrapped 16-byte symmetric key of a packet, null on failure. */
    public static byte[] packetKey(PrivateKey own, byte[] packet) {
        try {
            int l = ((packet[0] & 0xff) << 8) | (packet[1] & 0xff);
            if (2 + l > packet.length) return null;
            byte[] w = Arrays.copyOfRange(packet, 2, 2 + l);
            byte[] key = own instanceof ECPrivateKey ? sm2Decrypt(own, w) : rsaDecrypt(own, w);
            return key != null && key.length == 16 ? key : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The still-encrypted content of a packet, null if malformed. */
    public static byte[] packetContent(byte[] packet) {
        if (packet == null || packet.length < 2) return null;
        int l = ((packet[0] & 0xff) << 8) | (packet[1] & 0xff);
        return 2 + l <= packet.length ? Arrays.copyOfRange(packet, 2 + l, packet.length) : null;
    }

    public static byte[] bytes32(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(32, v);
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, n, p.length);
            n += p.length;
        }
        return out;
    }
}
