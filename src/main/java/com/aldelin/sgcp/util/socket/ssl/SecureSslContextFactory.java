package com.aldelin.sgcp.util.socket.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The TLS context of the push socket's client side. It trusts the certificates of the platform's
 * trust store, read when the context is made, so the push server must present one of them.
 */
public class SecureSslContextFactory {

	public static SSLContext getClientContext() {
		try {
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init((KeyStore) null);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("no TLS context", e);
		}
	}
}
