/*
 * Creates a Retrofit proxy for the given service interface. Each call builds a new Gson, OkHttp
 * client and Retrofit instance. Bodies are converted with Gson, which uses a custom adapter for
 * FleetResponse, and methods may return RxJava 2 types.
 */
package com.mivitra.mdispatch.library.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.model.FleetResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST api on DeviceDB's api server.
 */
public class QUpRestAdapter {
    /**
     * This value is in seconds and is used for the connect and read timeouts only.
     */
    private static final long TIME_OUT = 30;

    public static <S> S createApi(Context context, Class<S> serviceClass) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(FleetResponse.class, new FleetResponse.FleetResponseTypeAdapter())
                .create();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
        // The base URL is read from DeviceDB when the api is created, so a later change needs a
        // new api. Retrofit rejects a base URL that does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(DeviceDB.getInstance(context).getApiServer())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(serviceClass);
    }
}
