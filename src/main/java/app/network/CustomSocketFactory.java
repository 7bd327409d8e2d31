package app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import android.util.Base64;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import lombok.SneakyThrows;

/**
 * TLS sockets for HttpRequests with the platform's trust and host name check.
 * Built with the certificate list, it also refuses, with SSLPeerUnverifiedException, a server
 * whose chain holds none of the listed public keys (base64 of the SHA-256 of each key).
 */
public class CustomSocketFactory implements LayeredSocketFactory {

    private final SSLSocketFactory sockets = platformContext().getSocketFactory();
    private final List<String> pins;
    private int timeout;

    public CustomSocketFactory(ItemHolder pins, int timeout) {
        this.pins = pins == null || pins.getItems() == null ? Collections.<String>emptyList() : pins.getItems();
        this.timeout = timeout;
    }

    /** Platform trust only, no pinning. */
    public CustomSocketFactory(boolean platformTrust) {
        this.pins = null;
    }

    @SneakyThrows
    private static SSLContext platformContext() {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return context;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sockets.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException {
        SSLSocket ssl = (SSLSocket) (sock != null ? sock : createSocket());
        if (localAddress != null || localPort > 0) {
            ssl.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        ssl.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        ssl.setSoTimeout(timeout > 0 ? timeout : HttpConnectionParams.getSoTimeout(params));
        return verified(ssl);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return verified((SSLSocket) sockets.createSocket(socket, host, port, autoClose));
    }

    @Override
    public boolean isSecure(Socket sock) {
        return true;
    }

    private SSLSocket verified(SSLSocket ssl) throws IOException {
        SSLParameters parameters = ssl.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(parameters);
        ssl.startHandshake();
        if (pins == null) {
            return ssl;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Certificate certificate : ssl.getSession().getPeerCertificates()) {
                if (pins.contains(Base64.encodeToString(digest.digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP))) {
                    return ssl;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        ssl.close();
        throw new SSLPeerUnverifiedException("certificate not in the list");
    }
}
