/*
 * Wraps the platform's default X509TrustManager and forwards every check to it, so certificate
 * chains are accepted or rejected just as the system trust store decides.
 */
package app.network;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

public class TrustAllManager implements X509TrustManager {

	private final X509TrustManager platformTrustManager;
	
	public TrustAllManager() {
		this.platformTrustManager = loadPlatformTrustManager();
	}

	@SneakyThrows
	private static X509TrustManager loadPlatformTrustManager() {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the system default trust store, and the first
		// X509TrustManager it offers is kept.
		factory.init((KeyStore) null);
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		// Reached only when the factory offers no X509TrustManager at all.
		throw new IllegalStateException("No X509TrustManager available");
	}

	@Override
	@SneakyThrows
	public void checkClientTrusted(X509Certificate[] cert, String authType) {
		platformTrustManager.checkClientTrusted(cert, authType);
	}

	@Override
	@SneakyThrows
	public void checkServerTrusted(X509Certificate[] cert, String authType) {
		platformTrustManager.checkServerTrusted(cert, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrustManager.getAcceptedIssuers();
	}
	

}
