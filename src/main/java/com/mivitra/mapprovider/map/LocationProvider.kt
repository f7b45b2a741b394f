/*
 * Starts location updates from one of three sources and hands each new fix to the app as a local
 * broadcast carrying a Location under EXTRA_LOCATION. The constructor builds the requests and
 * connects the GoogleApiClient, and onConnected then starts fused updates; if that request fails,
 * it falls back to the platform LocationManager. An unresolvable connection failure switches to
 * Tencent when mIsSwitchMap is set, or to the platform manager otherwise. Fused and platform
 * updates go through a PendingIntent aimed at LocationUpdatesBroadcastReceiver, while Tencent
 * fixes arrive in onLocationChanged and are saved to LocationDB before broadcasting. providerType
 * records the active source, and stop and getLastLocation branch on it.
 */
package com.mivitra.mapprovider.map

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.LocalBroadcastManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.mivitra.mapprovider.database.LocationDB
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

/**
 * Requests location updates from the fused location provider, Tencent or the platform location manager.
 */
class LocationProvider(private val mContext: Context, private val mIsSwitchMap: Boolean): GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        TencentLocationListener {
    /**
     * The source currently started; stop and getLastLocation pick their calls from it.
     */
    private enum class ProviderType {
        GOOGLE, TENCENT, LOCAL
    }

    companion object {
        /**
         * The desired interval for location updates. Inexact. Updates may be more or less frequent.
         */
        const val UPDATE_INTERVAL = 1000L

        /**
         * The fastest rate for active location updates. Updates will never be more frequent
         * than this value.
         */
        const val FASTEST_UPDATE_INTERVAL = 500L

        const val SMALLEST_AGE_LOCATION = 10000
        /**
         * Minimum movement in metres between updates, shared by the fused request and the platform
         * manager.
         */
        const val SMALLEST_DISPLACEMENT = 5.0f

        private const val APP_PACKAGE_PREFIX = "com.qup.apps"
        /**
         * Action and extra of the local broadcast that carries each new Location to listeners in
         * the app.
         */
        const val ACTION_BROADCAST = "$APP_PACKAGE_PREFIX.broadcast"
        const val EXTRA_LOCATION = "$APP_PACKAGE_PREFIX.location"
        /**
         * Set on the PendingIntent so the receiver can skip intents that are not location updates.
         */
        const val ACTION_PROCESS_UPDATES = "location.update.action.PROCESS_UPDATES"
    }

    private val locationRequest: LocationRequest
    private val tencentRequest: TencentLocationRequest
    private val fusedLocationClient: FusedLocationProviderClient
    private val googleApiClient: GoogleApiClient
    private val locationManager: LocationManager

    /**
     *  Location provider
     */
    private var providerType = ProviderType.GOOGLE

    /**
     * Assigns every request and client before connect is called, because a successful connection
     * calls onConnected, which uses locationRequest and fusedLocationClient.
     */
    init {
        locationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL)
                .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        tencentRequest = TencentLocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext)
        googleApiClient = GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
        locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        googleApiClient.connect()
    }

    /**
     * Builds a fresh PendingIntent on each call. With request code 0 and an equal intent, the
     * system matches it to the one already registered, so stop can remove updates without a stored
     * reference.
     */
    private fun buildPendingIntent(): PendingIntent {
        val intent = Intent(mContext, LocationUpdatesBroadcastReceiver::class.java)
        intent.action = ACTION_PROCESS_UPDATES
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun startLocationUpdates() {
        // Either fine or coarse permission is enough; with neither, the call returns silently and
        // no source is started.
        if (ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Set before requesting so stop and getLastLocation target the fused client;
        // startLocalUpdates overwrites it with LOCAL if the request fails.
        providerType = ProviderType.GOOGLE
        // The completion listener does nothing; only a failure changes behaviour, falling back to
        // platform updates.
        fusedLocationClient.requestLocationUpdates(locationRequest, buildPendingIntent()).addOnCompleteListener {

        }.addOnFailureListener { exception: Exception ->
            startLocalUpdates()
        }
    }

    private fun startLocalUpdates() {
        if (ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Prefers GPS when it is enabled; otherwise picks the network provider without checking
        // whether that one is enabled.
        val provider = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        providerType = ProviderType.LOCAL
        // Uses a 1000 ms interval and a 5 m minimum distance, delivered through the same
        // PendingIntent as fused updates.
        locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, SMALLEST_DISPLACEMENT, buildPendingIntent())
    }

    /**
     * Removes updates only from the provider recorded in providerType; a provider that was
     * switched away from is not removed here. The API client is disconnected, so no later
     * connection starts updates again.
     */
    fun stop() {
        // Each branch removes with the same listener or equivalent PendingIntent that its source
        // was started with.
        when(providerType){
            ProviderType.GOOGLE -> {
                fusedLocationClient.removeLocationUpdates(buildPendingIntent())
                        .addOnSuccessListener {  }.addOnFailureListener {  }
            }
            ProviderType.TENCENT -> {
                TencentLocationManager.getInstance(mContext).removeUpdates(this)
            }
            ProviderType.LOCAL -> {
                locationManager.removeUpdates(buildPendingIntent())
            }
        }
        googleApiClient.disconnect()
    }

    /**
     * Passes the active source's last known location to listener, possibly null. Without
     * permission it returns without ever calling listener.
     */
    fun getLastLocation(listener: (Location?) -> Unit){
        if (ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        when(providerType){
            ProviderType.GOOGLE -> {
                // Asynchronous: listener runs later, with null on failure or when no fix is
                // cached.
                fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                    listener(location)
                }.addOnFailureListener { _: Exception ->
                    listener(null)
                }
            }
            ProviderType.TENCENT -> {
                val locationManager = TencentLocationManager.getInstance(mContext)
                val tencentLocation = locationManager.lastKnownLocation
                listener(toAndroidLocation(tencentLocation))
            }
            ProviderType.LOCAL -> {
                // Tries the GPS fix first and falls back to the network fix; if both are missing,
                // listener receives null.
                var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
                listener(location)
            }
        }
    }

    /**
     * Runs after every successful connection, including reconnects after a suspension, so fused
     * updates are requested again each time.
     */
    override fun onConnected(bundle: Bundle?) {
        startLocationUpdates()
    }

    override fun onConnectionSuspended(cause: Int) {
        // Reconnects straight away; onConnected then requests updates again.
        googleApiClient.connect()
    }

    /**
     * Only errors the user cannot resolve change the source; a user-resolvable error is left alone
     * here.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        //is there are any solution for this error?
        val unresolvable = !GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult.errorCode)
        if (mIsSwitchMap && unresolvable) {
            providerType = ProviderType.TENCENT
            val locationManager = TencentLocationManager.getInstance(mContext)
            // Asks Tencent for WGS84 coordinates, the system Android Location values use, so
            // converted fixes match the other sources.
            locationManager.coordinateType = TencentLocationManager.COORDINATE_TYPE_WGS84
            locationManager.requestLocationUpdates(tencentRequest, this)
        } else if (unresolvable) {
            startLocalUpdates()
        }
    }

    /**
     * Reached only from Tencent updates. It stores the fix in LocationDB, then broadcasts it
     * locally under ACTION_BROADCAST.
     */
    private fun saveAndBroadcastLocation(location: Location) {
        LocationDB.getInstance(mContext).addLastKnowLocation(location)
        val intent = Intent(ACTION_BROADCAST)
        intent.putExtra(EXTRA_LOCATION, location)
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
    }

    /**
     * error and reason are not checked, so every callback is converted and broadcast.
     */
    override fun onLocationChanged(tencentLocation: TencentLocation, error: Int, reason: String) {
        val location = toAndroidLocation(tencentLocation)
        saveAndBroadcastLocation(location)
    }

    override fun onStatusUpdate(name: String, status: Int, description: String) {

    }

    /**
     * Copies provider, accuracy, position, bearing, altitude and time into a platform Location.
     */
    private fun toAndroidLocation(location: TencentLocation): Location {
        val androidLocation = Location(location.provider)
        androidLocation.accuracy = location.accuracy
        androidLocation.latitude = location.latitude
        androidLocation.longitude = location.longitude
        androidLocation.bearing = location.bearing
        androidLocation.altitude = location.altitude
        androidLocation.time = location.time
        // Scales milliseconds to nanoseconds, e.g. 5000 ms becomes 5,000,000,000 ns.
        androidLocation.elapsedRealtimeNanos = location.elapsedRealtime * 1000000
        return androidLocation
    }
}
