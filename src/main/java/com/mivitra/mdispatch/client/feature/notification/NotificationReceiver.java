/*
 * Receives a broadcast and passes the same intent on, redirected to NotificationService in this
 * app's package, through startWakefulService, which holds a wake lock for the launch; the
 * broadcast result is then set to RESULT_OK.
 */
package com.mivitra.mdispatch.client.feature.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.mivitra.mdispatch.library.util.Log;

public class NotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("GCM", "NotificationReceiver");
        ComponentName comp = new ComponentName(context.getPackageName(),
                NotificationService.class.getName());
        // Start the service, keeping the device awake while it is launching.

        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);

    }

}
