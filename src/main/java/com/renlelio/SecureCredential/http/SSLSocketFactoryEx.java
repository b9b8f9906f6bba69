/*
 * Supplies TLS sockets to the Apache HTTP client. The constructor builds a TLS SSLContext whose
 * trust managers come from the platform's default trust store, and both createSocket overrides
 * take their sockets from that context's factory instead of the superclass. The truststore
 * argument is used only by the superclass constructor.
 */
package com.renlelio.SecureCredential.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryEx extends SSLSocketFactory {

	/**
	 * Package-private, set once in the constructor and read by both createSocket methods.
	 */
	SSLContext sslContext;

	public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		sslContext = SSLContext.getInstance("TLS");

		// Verify server certificates against the system trust store
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);

		// Null key managers mean no client certificate is offered, and a null SecureRandom leaves
		// the default randomness source in place.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	// Layers a TLS socket over an existing socket
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
