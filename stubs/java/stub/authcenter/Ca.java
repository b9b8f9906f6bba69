// Stands in for the authcenter server: its certificate authority (an SM2 CA and an RSA CA).
package stub.authcenter;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import stub.corecpt.Crypto;

/** Two CAs made once per JVM: SM2 keys get SM3withSM2 certificates, RSA keys SHA256withRSA ones. */
final class Ca {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final SecureRandom RND = new SecureRandom();
	private static Ca instance;

	/** What is issued for one container: DER certificates and the key packet (empty when none). */
	static final class Pair {
		byte[] signCert, encCert, packet = new byte[0];
	}

	private final KeyPair sm2 = Crypto.sm2KeyPair(), rsa = Crypto.rsaKeyPair();
	private final X500Name sm2Name = new X500Name("CN=Stub Authcenter SM2 CA, O=Stub");
	private final X500Name rsaName = new X500Name("CN=Stub Authcenter RSA CA, O=Stub");

	static synchronized Ca get() {
		if (instance == null) instance = new Ca();
		return instance;
	}

	static boolean isSm2(PublicKey k) {
		return SubjectPublicKeyInfo.getInstance(k.getEncoded()).getAlgorithm().getAlgorithm()
				.equals(X9ObjectIdentifiers.id_ecPublicKey);
	}

	/** An end-entity certificate for key, by the CA of its kind; usage is digitalSignature or encipherment. */
	byte[] cert(X500Name subject, PublicKey key, boolean enc) {
		int usage = enc ? KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
		return isSm2(key) ? cert(sm2Name, subject, key, sm2.getPrivate(), "SM3withSM2", usage)
				: cert(rsaName, subject, key, rsa.getPrivate(), "SHA256withRSA", usage);
	}

	/**
	 * Sign and encryption certificates for signKey. packetAlg 0: the encryption certificate carries
	 * signKey too (two-party) and there is no packet; else a new encryption key pair of the same kind
	 * whose private key (SM2 d, 32 bytes, or RSA PKCS#8) goes in a key packet wrapped to signKey
	 * (206, SM1, is done with SM4).
	 */
	Pair issue(X500Name subject, PublicKey signKey, int packetAlg) {
		Pair p = new Pair();
		p.signCert = cert(subject, signKey, false);
		if (packetAlg == 0) {
			p.encCert = cert(subject, signKey, true);
			return p;
		}
		boolean sm = isSm2(signKey);
		KeyPair enc = sm ? Crypto.sm2KeyPair() : Crypto.rsaKeyPair();
		byte[] content = sm ? Crypto.bytes32(Crypto.sm2D(enc.getPrivate())) : enc.getPrivate().getEncoded();
		p.encCert = cert(subject, enc.getPublic(), true);
		p.packet = Crypto.wrapPacket(signKey, packetAlg == 206 ? 202 : packetAlg, content);
		if (p.packet == null) throw new IllegalArgumentException("symmetric algorithm " + packetAlg);
		return p;
	}

	private static byte[] cert(X500Name issuer, X500Name subject, PublicKey key, PrivateKey caKey,
			String sigAlg, int usage) {
		try {
			long now = System.currentTimeMillis();
			X509v3CertificateBuilder b = new X509v3CertificateBuilder(issuer,
					new BigInteger(64, RND).add(BigInteger.ONE), new Date(now - DAY),
					new Date(now + 365 * DAY), subject,
					SubjectPublicKeyInfo.getInstance(key.getEncoded()));
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
			X509CertificateHolder h = b.build(
					new JcaContentSignerBuilder(sigAlg).setProvider(Crypto.BC).build(caKey));
			return h.getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException("certificate: " + e, e);
		}
	}
}
