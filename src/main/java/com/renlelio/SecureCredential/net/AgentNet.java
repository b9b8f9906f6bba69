package com.renlelio.SecureCredential.net;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;

/**
 * The session settings CredentialService keeps for a server exchange: core, server address and
 * timeout. Requests themselves go through CertHttpClient.
 */
public class AgentNet {

	private final Context context;
	private final CryptoComponent core;
	private final String serverAddress;
	private final String serviceURL;
	private final int timeout;

	public AgentNet(Context context, CryptoComponent core, String serverAddress, String serviceURL, int timeout) {
		this.context = context;
		this.core = core;
		this.serverAddress = serverAddress;
		this.serviceURL = serviceURL;
		this.timeout = timeout;
	}
}
