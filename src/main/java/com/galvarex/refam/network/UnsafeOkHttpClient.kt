/*
 * Each read of unsafeOkHttpClient builds a fresh builder: a trust manager whose checks return
 * without throwing and which lists no issuers, a TLS context initialised with it, and a host name
 * check that returns true. The caller adds its own settings and calls build.
 */
package com.galvarex.refam.network

import okhttp3.OkHttpClient
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/**
 * An OkHttpClient.Builder that accepts any server certificate and host name, as its name says.
 */
object UnsafeOkHttpClient {

    val unsafeOkHttpClient: OkHttpClient.Builder
        get() {
            val trustAll = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            }
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf(trustAll), SecureRandom())
            return OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustAll)
                .hostnameVerifier { _, _ -> true }
        }
}
