/*
 * An SSLSocketFactory that delegates to a factory built from a TLS SSLContext and limits every SSL
 * socket it creates to TLSv1.2. The no-argument constructor uses the platform's default trust,
 * while the stream constructor trusts only the X.509 certificates read from the stream. Either
 * constructor sets internalSocketFactory or throws SSLException, and every override goes through
 * that delegate.
 */
package com.mivitra.lib.library.util

import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.Socket
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.Principal
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.security.cert.CertificateFactory
import java.util.Arrays
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

class TLSSocketFactory : SSLSocketFactory {
    private var internalSocketFactory: SSLSocketFactory? = null

    @Throws(SSLException::class)
    constructor() {
        try {
            val sslContext: SSLContext = SSLContext.getInstance("TLS")
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null)
            internalSocketFactory = sslContext.getSocketFactory()
        } catch (e: NoSuchAlgorithmException) {
            throw SSLException(e.message)
        } catch (e: KeyManagementException) {
            throw SSLException(e.message)
        }
    }

    @Throws(SSLException::class)
    constructor(certificateStream: InputStream) {
        try {
            val keyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with null creates an empty keystore to hold the stream's certificates.
            keyStore.load(null, null)

            // using CertificateFactory to read the certificates from the stream
            val certificateFactory: CertificateFactory = CertificateFactory.getInstance("X.509")
            var certificates: Collection<Certificate>
            certificates = certificateFactory.generateCertificates(certificateStream)
            for (certificate: Certificate in certificates) {
                if (certificate is X509Certificate) {
                    val principal: Principal = certificate.getSubjectDN()
                    // The subject DN is the alias, so certificates with the same subject overwrite
                    // each other; non-X.509 entries are skipped.
                    val certificateAlias: String = principal.getName()
                    keyStore.setCertificateEntry(certificateAlias, certificate)
                }
            }

            // Create TrustManager that trusts the CAs in our KeyStore
            val tmfAlgorithm: String = TrustManagerFactory.getDefaultAlgorithm()
            val trustManagerFactory: TrustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm)
            trustManagerFactory.init(keyStore)

            // Create an SSLSocketFactory that uses our TrustManager
            val sslContext: SSLContext = SSLContext.getInstance("TLS")
            // No key managers are given, so no client certificate is offered.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null)
            internalSocketFactory = sslContext.getSocketFactory()
        } catch (e: Exception) {
            // Any failure, including a malformed certificate, becomes an SSLException carrying
            // only the original message.
            throw SSLException(e.message)
        } finally {
            try {
                // The stream is closed whether loading succeeded or not, so callers must not reuse
                // it.
                certificateStream.close()
            } catch (ignored: IOException) {
            } catch (ignored: NullPointerException) {
            }
        }
    }

    override fun getDefaultCipherSuites(): Array<String> {
        // Delegates to the wrapped factory, which every constructor sets before returning.
        return internalSocketFactory!!.getDefaultCipherSuites()
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return internalSocketFactory!!.getSupportedCipherSuites()
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket? {
        // Layers TLS over the already connected socket s; autoClose decides whether closing the
        // result also closes s.
        return enableTls12(internalSocketFactory!!.createSocket(s, host, port, autoClose))
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket? {
        return enableTls12(internalSocketFactory!!.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket? {
        return enableTls12(internalSocketFactory!!.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket? {
        return enableTls12(internalSocketFactory!!.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
        return enableTls12(internalSocketFactory!!.createSocket(address, port, localAddress, localPort))
    }

    private fun enableTls12(socket: Socket): Socket {
        if (socket is SSLSocket) {
            var enabledProtocols: List<String> = Arrays.asList(*socket.getSupportedProtocols())
            // Copied because Arrays.asList is fixed-size, and retainAll on it would throw
            // UnsupportedOperationException when removing.
            enabledProtocols = ArrayList(enabledProtocols)

            // Leaves only TLSv1.2 enabled, which also turns off TLSv1.3 where it is supported; a
            // socket without TLSv1.2 ends up with an empty list.
            enabledProtocols.retainAll(listOf("TLSv1.2"))
            socket.setEnabledProtocols(enabledProtocols.toTypedArray())
        }
        // Non-SSL sockets are returned untouched.
        return socket
    }
}
