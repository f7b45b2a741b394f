/*
 * Declares the Retrofit GET endpoints that the map provider layer calls, each returning an RxJava
 * Observable of a parsed response model. Every method takes its URL through @Url, so the caller
 * picks the full or relative endpoint path for each request. Its query parameters come as a
 * LinkedHashMap, whose entries Retrofit appends in insertion order. The geocoding call and both
 * detail calls share PlaceDetailResponse.
 */
package com.mivitra.mapprovider.api

import com.mivitra.mapprovider.model.DirectionResponse
import com.mivitra.mapprovider.model.DistanceMatrixResponse
import com.mivitra.mapprovider.model.PlaceAutocompleteResponse
import com.mivitra.mapprovider.model.PlaceDetailResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface QUpMapProviderAPI {

    @GET
    fun autocomplete(@Url url: String, @QueryMap queries: LinkedHashMap<String, Any>): Observable<PlaceAutocompleteResponse>

    @GET
    fun detail(@Url url: String, @QueryMap queries: LinkedHashMap<String, Any>): Observable<PlaceDetailResponse>

    @GET
    fun direction(@Url url: String, @QueryMap queries: LinkedHashMap<String, Any>): Observable<DirectionResponse>

    @GET
    fun geocoding(@Url url: String, @QueryMap queries: LinkedHashMap<String, Any>): Observable<PlaceDetailResponse>

    @GET
    fun distancematrix(@Url url: String, @QueryMap queries: LinkedHashMap<String, Any>): Observable<DistanceMatrixResponse>

    @GET
    fun geocodeDetail(@Url url: String, @QueryMap queries: LinkedHashMap<String, Any>): Observable<PlaceDetailResponse>
}
