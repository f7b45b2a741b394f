/*
 * Routes map queries (geocoding, place autocomplete and details, directions, distance matrix and
 * round trips) either to Google's Maps web endpoints or to a configured server's mapProvider
 * endpoints, and delivers results to a MapProviderCallBack. Apart from roundtrip, each query
 * method builds an ordered LinkedHashMap of parameters, picks a first Observable and subscribes it
 * through a QUpCallBack. That callback's first argument is a block that sends the same parameters
 * to the server path. When apiKeys[4] is non-empty the first request is signed by addSignature.
 * Autocomplete and detail instead attach apiKeys[5] as key until the companion flag
 * autocompleteFailed is set. Every subscription goes into one CompositeDisposable that clean()
 * clears.
 */
package com.mivitra.mapprovider

import com.mivitra.mapprovider.api.MapProviderCallBack
import com.mivitra.mapprovider.api.QUpCallBack
import com.mivitra.mapprovider.api.ServiceGenerator
import com.mivitra.mapprovider.model.DirectionResponse
import com.mivitra.mapprovider.model.DistanceMatrixResponse
import com.mivitra.mapprovider.model.PlaceAutocompleteResponse
import com.mivitra.mapprovider.model.PlaceDetailResponse
import com.mivitra.mapprovider.utils.UrlSigner
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class MapProvider {
    /**
     * Decides baseUrl: false sends keyed autocomplete and detail requests to Google's host, and
     * true sends them to server.
     */
    private var inChina = false
    private var server = ""
    private var fleetId = ""
    private var token = ""
    private var channel = ""
    /**
     * addSignature reads index 3 as the client and index 4 as the signing secret. Index 5 is the
     * key for unsigned autocomplete and detail requests.
     */
    private var apiKeys: Array<String?> = arrayOfNulls(6)

    /**
     * Tracks every subscription this instance starts, including fallback subscriptions added later
     * from inside callbacks, so that clean() can drop them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Read only by the keyed autocomplete and detail branches. The signed branches hardcode
     * Google's host, and the fallback requests always use server.
     */
    private val baseUrl: String
        get() = if (!inChina)"https://maps.googleapis.com" else server

    /**
     * Stores the single key at indices 0 and 5 of a six-slot array. Index 4 stays null, so
     * requests are never signed and autocomplete and detail send this key as the key parameter.
     */
    constructor(isInChina:Boolean, server:String, fleetId:String, token:String, channel:String, key:String){
        this.inChina = isInChina
        this.server = server
        this.fleetId = fleetId
        this.token = token
        this.channel = channel
        this.apiKeys[0] = key
        this.apiKeys[5] = key
    }

    /**
     * The array is cast and kept as given. The signed and keyed branches read indices 3, 4 and 5,
     * so an array shorter than six throws ArrayIndexOutOfBoundsException when those branches run.
     */
    constructor(isInChina:Boolean, server:String, fleetId:String, token:String, channel:String, key:Array<String>){
        this.inChina = isInChina
        this.server = server
        this.fleetId = fleetId
        this.token = token
        this.channel = channel
        this.apiKeys = key as Array<String?>
    }

    /**
     * Every JVM supports UTF-8, so the checked exception is rethrown unchecked instead of being
     * declared. Spaces become '+', commas become %2C and '|' becomes %7C.
     */
    private fun urlEncode(s: String): String {
        try {
            return URLEncoder.encode(s, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw UnsupportedOperationException(e)
        }
    }

    /**
     * Joins entries in map iteration order as k=v pairs separated by '&'. Only values are encoded;
     * keys are used verbatim. Example: {latlng=1,2, channel=c} gives latlng=1%2C2&channel=c. A
     * null value becomes the text null.
     */
    private fun buildQuery(params: Map<*, *>): String {
        val sb = StringBuilder()
        for (entry in params.entries) {
            val k = entry.key
            val v = entry.value
            // Adds the separator before every entry except the first, so the result has no leading
            // or trailing '&'.
            if (sb.isNotEmpty())
                sb.append("&")
            sb.append("%s=%s".format(k.toString(), urlEncode(v.toString())))
        }
        return sb.toString()
    }

    // Adds channel, client and a URL signature computed over the current query parameters
    private fun addSignature(params:LinkedHashMap<String, Any>, urlPath:String){
        // apiKeys[4] must be non-null here, which every caller checks before calling. The order
        // matters: channel and client are inserted before the query is built, so the signature
        // covers them. The signature is appended only after signing.
        val googleSignature = apiKeys[4]!!
        val googleClient = apiKeys[3]
        params["channel"] = channel
        (params as MutableMap<String, Any?>)["client"] = googleClient
        val query = buildQuery(params)
        val urlSigner = UrlSigner(googleSignature)
        // The path and the query are signed together. Changing the path passed in without changing
        // the path the request is sent to produces a signature over a different URL.
        val signature = urlSigner.signRequest(urlPath, query)
        params["signature"] = signature
    }

    /**
     * clear() rather than dispose() keeps the CompositeDisposable usable, so requests started
     * after clean() are still tracked.
     */
    fun clean(){
        disposables.clear()
    }

    /**
     * latLng is sent unchanged as latlng. With a signing secret, the first request goes signed to
     * Google's geocode path; otherwise it goes to the server's geoCoding path. The QUpCallBack
     * block reuses the same params map, so after signing it still carries channel, client and
     * signature.
     */
    fun geoCoding(latLng:String, mapProviderCallBack: MapProviderCallBack){
        val params = LinkedHashMap<String, Any>()
        params["latlng"] = latLng
        // On failure of the first request, retry through the map provider server
        val googleCallBack = QUpCallBack<PlaceDetailResponse>({
            // The inner QUpCallBack gets an empty block, so no further request is chained after
            // this second one.
            val callback = QUpCallBack<PlaceDetailResponse>({}, mapProviderCallBack, true)
            val disposable = geocodeRequest(params)
                    .compose(apply())
                    .subscribe(callback.onNext, callback.onError)
            disposables.add(disposable)
        }, mapProviderCallBack, false)
        val observable = when {
            // A null secret and an empty secret both select the unsigned server route.
            apiKeys[4] != null && apiKeys[4]!!.isNotEmpty() -> {
                addSignature(params, googleGeocodePath)
                 ServiceGenerator.createService(inChina, "https://maps.googleapis.com", fleetId, token, channel).geocoding(googleGeocodePath, params)
            }
            else -> {
                geocodeRequest(params)
            }
        }
        val disposable = observable
                .compose(apply())
                .subscribe(googleCallBack.onNext, googleCallBack.onError)
        disposables.add(disposable)
    }

    /**
     * Shared by geoCoding and geocodeDetail. It always uses server, never baseUrl.
     */
    private fun geocodeRequest(params:LinkedHashMap<String, Any>): Observable<PlaceDetailResponse>{
        return ServiceGenerator.createService(inChina, server, fleetId, token, channel).geocoding(mapProviderGeoCodingPath, params)
    }

    /**
     * The place id is sent under both place_id and placeId, together with the session token, and
     * the request goes through the geocode paths rather than the place-details paths.
     */
    fun geocodeDetail(placeId:String, sessiontoken:String, mapProviderCallBack: MapProviderCallBack){
        val params = LinkedHashMap<String, Any>()
        params["place_id"] = placeId
        params["placeId"] = placeId
        params["sessiontoken"] = sessiontoken
        val googleCallBack = QUpCallBack<PlaceDetailResponse>({
            val callback = QUpCallBack<PlaceDetailResponse>({}, mapProviderCallBack, true)
            val disposable = geocodeRequest(params)
                    .compose(apply())
                    .subscribe(callback.onNext, callback.onError)
            disposables.add(disposable)
        }, mapProviderCallBack, false)
        val observable = when {
            apiKeys[4] != null && apiKeys[4]!!.isNotEmpty() -> {
                addSignature(params, googleGeocodePath)
                ServiceGenerator.createService(inChina, "https://maps.googleapis.com", fleetId, token, channel).detail(googleGeocodePath, params)
            }
            else -> {
                geocodeRequest(params).compose(apply())
            }
        }
        val disposable = observable
                .compose(apply())
                .subscribe(googleCallBack.onNext, googleCallBack.onError)
        disposables.add(disposable)
    }

    /**
     * The radius is fixed at 10000 and sent as a string. While autocompleteFailed is false, the
     * request carries apiKeys[5] as key and goes to baseUrl. After the flag is set, later calls
     * take the signed route or the server route. This holds for every MapProvider instance,
     * because the flag lives in the companion object.
     */
    fun autocomplete(input:String, sessiontoken:String, location:String, mapProviderCallBack: MapProviderCallBack){
        val params = LinkedHashMap<String, Any>()
        params["input"] = input
        params["radius"] = "10000"
        params["sessiontoken"] = sessiontoken
        params["location"] = location
        val googleCallBack = QUpCallBack<PlaceAutocompleteResponse>({
            // Set before the second request, so later autocomplete and detail calls skip the keyed
            // request. Nothing in this class resets the flag.
            autocompleteFailed = true
            val callback = QUpCallBack<PlaceAutocompleteResponse>({}, mapProviderCallBack, true)
            val disposable = autocompleteRequest(params)
                    .compose(apply())
                    .subscribe(callback.onNext, callback.onError)
            disposables.add(disposable)
        }, mapProviderCallBack, false)
        val observable = when {
            // After a failure, the request is signed if apiKeys[4] is set; otherwise it goes
            // straight to the map provider server.
            autocompleteFailed -> {
                when {
                    apiKeys[4] != null && apiKeys[4]!!.isNotEmpty() -> {
                        addSignature(params, googleAutocompletePath)
                        ServiceGenerator.createService(inChina, "https://maps.googleapis.com", fleetId, token, channel).autocomplete(googleAutocompletePath, params)
                    }
                    else -> {
                        autocompleteRequest(params).compose(apply())
                    }
                }
            }
            else -> {
                (params as MutableMap<String, Any?>)["key"] = apiKeys[5]
                // When inChina is true, baseUrl is server, so this keyed request and the fallback
                // go to the same host but on different paths.
                ServiceGenerator.createService(inChina, baseUrl, fleetId, token, channel).autocomplete(googleAutocompletePath, params)
            }
        }
        val disposable = observable
                .compose(apply())
                .subscribe(googleCallBack.onNext, googleCallBack.onError)
        disposables.add(disposable)
    }

    /**
     * Serves as both the fallback and the no-secret route for autocomplete, on the server's
     * mapProvider path.
     */
    private fun autocompleteRequest(params:LinkedHashMap<String, Any>): Observable<PlaceAutocompleteResponse>{
        return ServiceGenerator.createService(inChina, server, fleetId, token, channel).autocomplete(mapProviderAutocompletePath, params)

    }

    /**
     * Uses the lowercase key placeid, unlike geocodeDetail. It shares autocompleteFailed with
     * autocomplete, so a failure handled in either method switches both to the signed route or the
     * server route.
     */
    fun detail(placeId: String, sessiontoken: String, mapProviderCallBack: MapProviderCallBack){
        val params = LinkedHashMap<String, Any>()
        params["placeid"] = placeId
        params["sessiontoken"] = sessiontoken
        val googleCallBack = QUpCallBack<PlaceDetailResponse>({
            autocompleteFailed = true
            val callback = QUpCallBack<PlaceDetailResponse>({}, mapProviderCallBack, true)
            val disposable = placeDetailRequest(params)
                    .compose(apply())
                    .subscribe(callback.onNext, callback.onError)
            disposables.add(disposable)
        }, mapProviderCallBack, false)

        val observable = when {
            autocompleteFailed -> {
                when {
                    apiKeys[4] != null && apiKeys[4]!!.isNotEmpty() -> {
                        addSignature(params, googlePlaceDetailsPath)
                        ServiceGenerator.createService(inChina, "https://maps.googleapis.com", fleetId, token, channel).detail(googlePlaceDetailsPath, params)
                    }
                    else -> {
                        placeDetailRequest(params).compose(apply())
                    }
                }
            }
            else -> {
                (params as MutableMap<String, Any?>)["key"] = apiKeys[5]
                ServiceGenerator.createService(inChina, baseUrl, fleetId, token, channel).detail(googlePlaceDetailsPath, params)
            }
        }
        val disposable = observable
                .compose(apply())
                .subscribe(googleCallBack.onNext, googleCallBack.onError)
        disposables.add(disposable)
    }

    /**
     * Serves as both the fallback and the no-secret route for detail.
     */
    private fun placeDetailRequest(params:LinkedHashMap<String, Any>): Observable<PlaceDetailResponse>{
        return ServiceGenerator.createService(inChina, server, fleetId, token, channel).detail(mapProviderPlaceDetailsPath, params)
    }

    /**
     * alternatives is stored as a Boolean, so the query text, including the signed one, reads true
     * or false.
     */
    fun direction(origin:String, destination:Array<String>, alternatives:Boolean, mapProviderCallBack: MapProviderCallBack){
        // All destinations after the first become optimized waypoints
        val waypoints = StringBuilder()
        // Example: destination [A, B, C] gives destination=A and waypoints optimize:true|B|C. A
        // one-element array leaves waypoints empty.
        if (destination.size > 1) {
            var i = 1
            while (i < destination.size){
                if (i == 1)
                    waypoints.append("optimize:true|")
                waypoints.append(destination[i])
                if (i != destination.size - 1)
                    waypoints.append("|")
                i++
            }
        }
        val params = LinkedHashMap<String, Any>()
        params["origin"] = origin
        // An empty destination array throws ArrayIndexOutOfBoundsException here, before any
        // request is made.
        params["destination"] = destination[0]
        params["alternatives"] = alternatives
        // Added even when empty, so on the signed route the text waypoints= is covered by the
        // signature.
        params["waypoints"] = waypoints.toString()
        val googleCallBack = QUpCallBack<DirectionResponse>({
            val callback = QUpCallBack<DirectionResponse>({}, mapProviderCallBack, true)
            val disposable = directionRequest(params)
                    .compose(apply())
                    .subscribe(callback.onNext, callback.onError)
            disposables.add(disposable)
        }, mapProviderCallBack, false)

        val observable = when {
            apiKeys[4] != null && apiKeys[4]!!.isNotEmpty() -> {
                addSignature(params, googleDirectionsPath)
                ServiceGenerator.createService(inChina, "https://maps.googleapis.com", fleetId, token, channel).direction(googleDirectionsPath, params)
            }
            else -> {
                directionRequest(params).compose(apply())
            }
        }
        val disposable = observable
                .compose(apply())
                .subscribe(googleCallBack.onNext, googleCallBack.onError)
        disposables.add(disposable)
    }

    /**
     * Follows the same routing as the array overload, but without a waypoints entry.
     */
    fun direction(origin:String, destination:String, alternatives:Boolean, mapProviderCallBack: MapProviderCallBack){
        val params = LinkedHashMap<String, Any>()
        params["origin"] = origin
        params["destination"] = destination
        params["alternatives"] = alternatives
        val googleCallBack = QUpCallBack<DirectionResponse>({
            val callback = QUpCallBack<DirectionResponse>({}, mapProviderCallBack, true)
            val disposable = directionRequest(params)
                    .compose(apply())
                    .subscribe(callback.onNext, callback.onError)
            disposables.add(disposable)
        }, mapProviderCallBack, false)
        val observable = when {
            apiKeys[4] != null && apiKeys[4]!!.isNotEmpty() -> {
                addSignature(params, googleDirectionsPath)
                ServiceGenerator.createService(inChina, "https://maps.googleapis.com", fleetId, token, channel).direction(googleDirectionsPath, params)
            }
            else -> {
                directionRequest(params).compose(apply())
            }
        }
        val disposable = observable
                .compose(apply())
                .subscribe(googleCallBack.onNext, googleCallBack.onError)
        disposables.add(disposable)
    }

    /**
     * The fallback and no-secret route for both direction overloads.
     */
    private fun directionRequest(params:LinkedHashMap<String, Any>): Observable<DirectionResponse>{
        return ServiceGenerator.createService(inChina, server, fleetId, token, channel).direction(mapProviderDirectionsPath, params)
    }

    /**
     * origin and destination are passed through unchanged under the plural keys origins and
     * destinations.
     */
    fun distancematrix(origin:String, destination:String, mapProviderCallBack: MapProviderCallBack){
        val params = LinkedHashMap<String, Any>()
        params["origins"] = origin
        params["destinations"] = destination
        val googleCallBack = QUpCallBack<DistanceMatrixResponse>({
            val callback = QUpCallBack<DistanceMatrixResponse>({}, mapProviderCallBack, true)
            val disposable = distanceMatrixRequest(params)
                    .compose(apply())
                    .subscribe(callback.onNext, callback.onError)
            disposables.add(disposable)
        }, mapProviderCallBack, false)
        val observable = when {
            apiKeys[4] != null && apiKeys[4]!!.isNotEmpty() -> {
                addSignature(params, googleDistanceMatrixPath)
                ServiceGenerator.createService(inChina, "https://maps.googleapis.com", fleetId, token, channel).distancematrix(googleDistanceMatrixPath, params)
            }
            else -> {
                distanceMatrixRequest(params).compose(apply())
            }
        }
        val disposable = observable
                .compose(apply())
                .subscribe(googleCallBack.onNext, googleCallBack.onError)
        disposables.add(disposable)
    }

    private fun distanceMatrixRequest(params:LinkedHashMap<String, Any>): Observable<DistanceMatrixResponse>{
        return ServiceGenerator.createService(inChina, server, fleetId, token, channel).distancematrix(mapProviderDistanceMatrixPath, params)
    }

    /**
     * The only query with a single attempt. It goes straight to the server's roundtrip path with
     * no signing, no key and no fallback block, and parses the reply as DistanceMatrixResponse.
     */
    fun roundtrip(origins:String, destinations:String, mapProviderCallBack: MapProviderCallBack){
        val params = LinkedHashMap<String, Any>()
        params["origins"] = origins
        params["destinations"] = destinations
        val callback = QUpCallBack<DistanceMatrixResponse>({}, mapProviderCallBack, true)
        val disposable = ServiceGenerator.createService(inChina, server, fleetId, token, channel)
                .distancematrix(mapProviderRoundtripPath, params)
                .compose(apply())
                .subscribe(callback.onNext, callback.onError)
        disposables.add(disposable)
    }

    companion object {
        private const val mapProviderAutocompletePath = "/api/mapProvider/place/autocomplete"
        private const val googleAutocompletePath = "/maps/api/place/autocomplete/json"
        private const val mapProviderGeoCodingPath = "/api/mapProvider/geoCoding"
        private const val googleGeocodePath = "/maps/api/geocode/json"
        private const val googlePlaceDetailsPath = "/maps/api/place/details/json"
        private const val mapProviderPlaceDetailsPath = "api/mapProvider/place/details"
        private const val mapProviderDirectionsPath = "/api/mapProvider/directions"
        private const val googleDirectionsPath = "/maps/api/directions/json"
        private const val googleDistanceMatrixPath = "/maps/api/distancematrix/json"
        private const val mapProviderDistanceMatrixPath = "/api/mapProvider/distancematrix"
        private const val mapProviderRoundtripPath = "api/mapProvider/roundtrip"
        // Set once a keyed autocomplete or detail request has failed; shared by all instances
        private var autocompleteFailed = false

        /**
         * Generic, so one helper serves every response type. Each subscription runs on a new
         * thread, and results are delivered on the Android main thread, so the callbacks run on
         * the UI thread.
         */
        fun <T> apply(): ObservableTransformer<T, T> {
            return ObservableTransformer { upstream ->
                upstream
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
            }
        }
    }
}
