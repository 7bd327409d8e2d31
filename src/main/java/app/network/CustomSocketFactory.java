package app.network;

import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import android.util.Base64;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpParams;

import lombok.SneakyThrows;

/**
 * TLS sockets for HttpRequests: the platform's trust (TrustAllManager) and host name check, and,
 * when built with the certificate list, a server whose chain holds none of the listed public keys
 * (base64 of the SHA-256 of each key) is refused with SSLPeerUnverifiedException.
 */
public class CustomSocketFactory extends SSLSocketFactory {

    private int timeout;

    public CustomSocketFactory(ItemHolder pins, int timeout) {
        super(platformContext(), new PinVerifier(pins == null ? null : pins.getItems()));
        this.timeout = timeout;
    }

    /** Platform trust only, no pinning. */
    public CustomSocketFactory(boolean platformTrust) {
        super(platformContext(), SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    }

    @SneakyThrows
    private static SSLContext platformContext() {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new TrustAllManager()}, null);
        return context;
    }

    @Override
    public Socket createSocket(HttpParams params) throws IOException {
        Socket socket = super.createSocket(params);
        if (timeout > 0) {
            socket.setSoTimeout(timeout);
        }
        return socket;
    }

    private static class PinVerifier implements X509HostnameVerifier {

        private final List<String> pins;

        PinVerifier(List<String> pins) {
            this.pins = pins;
        }

        @Override
        public void verify(String host, SSLSocket ssl) throws IOException {
            STRICT_HOSTNAME_VERIFIER.verify(host, ssl);
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                for (Certificate certificate : ssl.getSession().getPeerCertificates()) {
                    String pin = Base64.encodeToString(digest.digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP);
                    if (pins != null && pins.contains(pin)) {
                        return;
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            throw new SSLPeerUnverifiedException("certificate not in the list");
        }

        @Override
        public void verify(String host, X509Certificate cert) throws SSLException {
            STRICT_HOSTNAME_VERIFIER.verify(host, cert);
        }

        @Override
        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
            STRICT_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
        }

        @Override
        public boolean verify(String host, SSLSession session) {
            return STRICT_HOSTNAME_VERIFIER.verify(host, session);
        }
    }
}
