/*
 * Builds a Retrofit client for QUpMapProviderAPI against a given server. Each createService call
 * assembles a fresh OkHttp client with 30-second timeouts. When that setup succeeds, it pairs a
 * TLSSocketFactory with the platform's default X509 trust manager. It also adds a logging
 * interceptor and an interceptor that rewrites every request's URL and headers. Responses are
 * parsed by a lenient Gson instance with snake_case field naming and custom adapters for four
 * response models, and are delivered as RxJava 2 Observables.
 */
package com.mivitra.mapprovider.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.mivitra.lib.library.util.TLSSocketFactory
import com.mivitra.mapprovider.model.DirectionResponse
import com.mivitra.mapprovider.model.DistanceMatrixResponse
import com.mivitra.mapprovider.model.PlaceAutocompleteResponse
import com.mivitra.mapprovider.model.PlaceDetailResponse

import java.security.KeyStore
import java.util.Arrays
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {

    /**
     * This value is used with TimeUnit.MILLISECONDS for the connect, write and read timeouts alike.
     */
    const val TIME_OUT: Long = 30000
    /**
     * Compared with server by exact string equality, so a trailing slash or any other spelling of
     * this host counts as non-Google.
     */
    const val GOOGLE_URL: String = "https://maps.googleapis.com"

    /**
     * server must be a base URL that Retrofit.Builder.baseUrl accepts, or it throws
     * IllegalArgumentException. fleetId, token and channel are used only when server differs from
     * GOOGLE_URL.
     */
    fun createService(isInChina: Boolean, server: String, fleetId: String, token: String, channel: String): QUpMapProviderAPI {
        val builder = Retrofit.Builder().baseUrl(server)

        /** OkHttpClient */
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)

        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // Anything other than exactly one X509TrustManager throws IllegalStateException, which
            // the catch below swallows, so no TLSSocketFactory is installed.
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) { "Unexpected default trust managers:" + Arrays.toString(trustManagers) }

            val trustManager = trustManagers[0] as X509TrustManager
            httpClient.sslSocketFactory(TLSSocketFactory(), trustManager)
        } catch (error: Throwable) {
            // keep the default socket factory
        }


        val interceptor = HttpLoggingInterceptor()
        // Level NONE logs nothing, so this interceptor has no visible effect unless the level is
        // raised.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        httpClient.addInterceptor(interceptor)

        httpClient.addInterceptor(Interceptor { chain ->
            val original = chain.request()

            // Request customization: add query parameters and a request id header
            val urlBuilder = original.url().newBuilder()

            /** Non-Google servers take fleet and auth parameters */
            if (GOOGLE_URL !=  server) {
                // With isInChina false, for example, a request gains fleetId, token, channel and
                // provider=google after any query parameters the call already carries.
                urlBuilder
                    .addQueryParameter("fleetId", fleetId)
                    .addQueryParameter("token", token)
                    .addQueryParameter("channel", channel)
                    .addQueryParameter("provider", if (isInChina) "tencent" else "google")
            }

            val locale = Locale.getDefault()
            // The language is read from the device's default locale on each request, such as "en"
            // for an English locale, and is added for Google as well.
            urlBuilder.addQueryParameter("language", locale.language)

            // Each request gets a new random UUID as its x-request-id header.
            val request = original.newBuilder()
                .addHeader("x-request-id", UUID.randomUUID().toString())
                .url(urlBuilder.build())
                .build()

            chain.proceed(request)
        })

        /** Retrofit */
        val converter = GsonBuilder()
            .setLenient()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(PlaceDetailResponse::class.java, PlaceDetailResponse.PlaceDetailResponseTypeAdapter())
            .registerTypeAdapter(DirectionResponse::class.java, DirectionResponse.DirectionResponseTypeAdapter())
            .registerTypeAdapter(DistanceMatrixResponse::class.java, DistanceMatrixResponse.DistanceMatrixResponseTypeAdapter())
            .registerTypeAdapter(PlaceAutocompleteResponse::class.java, PlaceAutocompleteResponse.PlaceDetailAutocompleteTypeAdapter())
            .create()

        val client = httpClient.build()
        // RxJava2CallAdapterFactory lets the interface methods return Observable, and the Gson
        // converter parses the four registered models with their own type adapters.
        val retrofit = builder.client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(converter)).build()

        return retrofit.create(QUpMapProviderAPI::class.java)
    }
}
