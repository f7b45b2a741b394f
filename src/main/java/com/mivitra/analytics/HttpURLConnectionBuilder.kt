/*
 * Builds Retrofit service proxies over an OkHttp client with 30-second timeouts, Gson JSON
 * conversion and RxJava2 adapters. createApi tries to pair TLSSocketFactory with the platform's
 * default X509 trust manager, and keeps OkHttp's default socket factory if any step fails.
 * HttpReport posts a report body and gets back a ReportResponse holding a code.
 */
package com.mivitra.analytics

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.mivitra.lib.library.util.TLSSocketFactory
import io.reactivex.Observable
import java.security.KeyStore
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

object HttpURLConnectionBuilder {
    const val TIME_OUT = 30000L // 30 seconds

    fun <S> createApi(url: String, service: Class<S>): S {
        val builder = Retrofit.Builder()
                .baseUrl(url)

        val httpClient = OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)

        try {
            // Use the platform's default trust manager together with the TLS socket factory
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // sslSocketFactory needs exactly one X509TrustManager; any other result throws into
            // the catch below.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
            }
            val trustManager = trustManagers[0] as X509TrustManager
            httpClient.sslSocketFactory(TLSSocketFactory(), trustManager)
        } catch (throwable: Throwable) {
            // ignore error, keep the default socket factory
        }

        // add logging interceptor
        val logging = HttpLoggingInterceptor()
        // At level NONE the interceptor logs nothing until this level is raised.
        logging.level = HttpLoggingInterceptor.Level.NONE
        httpClient.addInterceptor(logging)

        builder.client(httpClient.build())
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Each call builds a new OkHttpClient and Retrofit; nothing is cached between calls.
        val retrofit = builder.build()
        return retrofit.create(service)
    }

    interface HttpReport {
        /**
         * The leading slash resolves this path from the host root, replacing any path in the base
         * URL.
         */
        @POST("/api/report/add")
        fun callReport(@Body body: JsonElement): Observable<ReportResponse>
    }

    class ReportResponse {
        @SerializedName("code")
        var code: Int = 0
    }
}
