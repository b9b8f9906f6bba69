/*
 * Shows that SSLSocketFactoryEx, given a KeyStore with no certificates, accepts a TLS server only
 * when the server's certificate is in the trust store named by the javax.net.ssl properties. The
 * test makes an RSA pair and a self-signed localhost certificate with Bouncy Castle. A loopback
 * SSLServerSocket, served from a background thread, answers each connection with one byte. The
 * client connects twice: trusting that certificate, where it must read 42, and trusting an
 * unrelated one, where the handshake must fail. @After clears the properties so later tests get
 * the default trust again.
 */
package com.renlelio.SecureCredential.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SSLSocketFactoryExTest {

	/**
	 * Protects both the server's PKCS12 key store and the trust-store file. The same text is set
	 * as trustStorePassword below.
	 */
	private static final char[] PASSWORD = "changeit".toCharArray();

	@After
	public void restoreTrustStore() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
	}

	private static KeyStore store(KeyPair pair, X509Certificate cert) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// load(null, null) initialises an empty in-memory store, which is required before any
		// entry can be set.
		ks.load(null, null);
		ks.setKeyEntry("server", pair.getPrivate(), PASSWORD, new Certificate[] { cert });
		return ks;
	}

	private static X509Certificate selfSigned(KeyPair pair) throws Exception {
		X500Name name = new X500Name("CN=localhost");
		// Issuer and subject are the same name. Validity runs from one minute ago to one hour
		// ahead, so a small clock difference can't make it not yet valid.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name,
				pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(pair.getPrivate())));
	}

	/** Trusts only cert through the JVM trust store, then speaks TLS over a plain socket to port. */
	private static int readOverTls(X509Certificate cert, int port) throws Exception {
		// A temp file is used because javax.net.ssl.trustStore takes a path. deleteOnExit removes
		// it when the JVM ends.
		File file = File.createTempFile("trust", ".p12");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			trust.setCertificateEntry("server", cert);
			trust.store(out, PASSWORD);
		}
		System.setProperty("javax.net.ssl.trustStore", file.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
		empty.load(null, null);
		// The store given to the factory holds no certificate, so only the trust store set in the
		// properties can make the handshake succeed.
		SSLSocketFactoryEx factory = new SSLSocketFactoryEx(empty);
		// The read timeout makes a stuck server fail the test after 20 s instead of hanging it.
		Socket plain = new Socket(InetAddress.getLoopbackAddress(), port);
		plain.setSoTimeout(20000);
		// Layers TLS over the already connected plain socket. autoClose true closes the plain
		// socket together with the TLS one.
		try (SSLSocket tls = (SSLSocket) factory.createSocket(plain, "localhost", port, true)) {
			// Certificate checking happens here, so an untrusted server throws an SSLException
			// before any read.
			tls.startHandshake();
			return tls.getInputStream().read();
		}
	}

	@Test
	public void tlsIsAcceptedOnlyWithTheServerCertificateInTheTrustStore() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
		// generator is kept to make a second, unrelated key pair for the negative case.
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X509Certificate cert = selfSigned(pair);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store(pair, cert), PASSWORD);
		SSLContext server = SSLContext.getInstance("TLS");
		// The server presents cert with its private key. Client authentication isn't requested by
		// default, so the client needs no key of its own.
		server.init(kmf.getKeyManagers(), null, null);
		// Port 0 picks a free port, and the loopback address keeps it local. Closing the listener
		// at the end of the try ends the accept loop.
		try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0, 5,
				InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// Loops so the same listener answers both connections. A failed handshake ends
				// only that iteration.
				while (!listener.isClosed()) {
					try (Socket s = listener.accept()) {
						// The write triggers the server's handshake. If the client rejects it, the
						// exception is swallowed below and the loop waits for the next connection.
						s.getOutputStream().write(42);
					} catch (Exception e) {
						// a refused handshake, or the listener closed
					}
				}
			}).start();
			assertEquals(42, readOverTls(cert, listener.getLocalPort()));
			// The trust store now holds a certificate from a fresh pair, not the one the server
			// presents, so the client must reject the handshake.
			assertThrows(SSLException.class, () -> readOverTls(selfSigned(generator.generateKeyPair()), listener.getLocalPort()));
		}
	}
}
