/*
 * Wraps an SSLSocketFactory so that every socket it creates has TLS 1.2 added to its enabled
 * protocols. It also provides an OkHttpClient.Builder extension that installs this wrapper on
 * devices below API 22. The extension builds a TLS 1.2 SSLContext with the platform's default X509
 * trust manager, wraps that context's socket factory and hands both to the builder. Cipher-suite
 * queries pass straight through to the delegate.
 */
package app.core.image

import android.os.Build
import android.util.Log
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

/**
 * Helper class to enable TLS 1.2 on devices with API level 21 or lower.
 * TLS 1.2 is not enabled by default on these versions of Android.
 *
 * @property delegate [SSLSocketFactory] original socket factory
 * @property defaultTrustManager [Lazy] default trust manager, initialized lazily and thread-safe
 */
class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {
    companion object {
        private val trustManager: X509TrustManager
            get() = defaultTrustManager.value

        /**
         * Created on first access only, and Kotlin's default lazy mode synchronizes that
         * initialization. The factory is initialized with a null KeyStore, which selects the
         * system's default trusted certificates, and the first X509TrustManager it offers is kept.
         */
        private val defaultTrustManager: Lazy<X509TrustManager> = lazy {
            val trustManagerFactory: TrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

        fun OkHttpClient.Builder.enableTls12(): OkHttpClient.Builder {
            // On API 22 and above the builder is returned unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    val sslContext: SSLContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName)
                    sslContext.init(null, arrayOf(trustManager), null)
                    val sslSocketFactory: SSLSocketFactory = sslContext.socketFactory
                    // OkHttp receives the same trust manager that the SSLContext was initialized
                    // with.
                    this.sslSocketFactory(Tls12SocketFactory(sslSocketFactory), trustManager)
                } catch (exc: Exception) {
                    // On any exception the builder is returned unchanged after logging.
                    Log.e(exc.toString(), "Error while setting TLS 1.2 compatibility")
                }
            }
            return this
        }
    }

    private fun enableTls12Protocols(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // Adds TLS 1.2 to the protocols the socket already enables and keeps the others.
            // Sockets that are not SSLSocket pass through untouched.
            socket.enabledProtocols = socket.enabledProtocols.plus(TlsVersion.TLS_1_2.javaName)
        }
        return socket
    }

    /**
     * Layers TLS over an already connected socket, then enables TLS 1.2 on the result.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return enableTls12Protocols(delegate.createSocket(s, host, port, autoClose))
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    override fun createSocket(host: String, port: Int): Socket {
        return enableTls12Protocols(delegate.createSocket(host, port))
    }

    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket {
        return enableTls12Protocols(delegate.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTls12Protocols(delegate.createSocket(host, port))
    }

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket {
        return enableTls12Protocols(delegate.createSocket(address, port, localAddress, localPort))
    }
}
