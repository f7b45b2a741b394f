/*
 * Declares Retrofit GET calls whose query strings come from the given maps or parameters. Each
 * call returns an RxJava Observable that makes the request when subscribed.
 */
package com.mivitra.mdispatch.client.core.network;

import com.mivitra.mdispatch.client.core.model.CarPriceResponse;
import com.mivitra.mdispatch.client.core.model.FleetResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The dispatch server's REST calls (base URL: DeviceDB's api server).
 */
public interface QUpWebServiceApi {
    @GET("api/fleet/verifyFleetCode")
    Observable<FleetResponse> verifyFleetCode(@QueryMap Map<String, String> params);

    @GET("api/fleet/checkFleetCode")
    Observable<FleetResponse> checkFleetCode(@QueryMap Map<String, String> params);

    @GET("api/vehicle/carPrice")
    Observable<CarPriceResponse> getCarPrice(@QueryMap Map<String, Object> params);

    /**
     * The reply is untyped, so callers read it as whatever Gson produced. The geo parameter is
     * sent as the caller's string.
     */
    @GET("api/vehicle/fromAirport")
    Observable<Object> getFromAirport(@Query("vehicleType") String vehicleType, @Query("geo") String lngLat);
}
