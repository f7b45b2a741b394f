/*
 * Handles the PendingIntent broadcasts that LocationProvider registers. An intent with
 * ACTION_PROCESS_UPDATES that carries a LocationResult is re-sent as a local ACTION_BROADCAST,
 * with the result's last location under EXTRA_LOCATION.
 */
package com.mivitra.mapprovider.map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.google.android.gms.location.LocationResult

/**
 * Receives location update broadcasts and forwards the last location as a local broadcast.
 */
class LocationUpdatesBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null || LocationProvider.ACTION_PROCESS_UPDATES != intent.action)
            return
        // Null when the intent holds no LocationResult, in which case nothing is sent.
        val result = LocationResult.extractResult(intent)
        result?.run {
            val broadcastIntent = Intent(LocationProvider.ACTION_BROADCAST)
            broadcastIntent.putExtra(LocationProvider.EXTRA_LOCATION, result.lastLocation)
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)
        }
    }
}
