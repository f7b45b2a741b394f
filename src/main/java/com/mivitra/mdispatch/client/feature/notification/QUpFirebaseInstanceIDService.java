/*
 * Handles Firebase instance ID token refreshes. On each refresh it injects the bus once from the
 * application graph extended with FirebaseModule. It then saves the current token in UserInfoDB,
 * posts a TokenEvent carrying it, and calls the superclass.
 */
package com.mivitra.mdispatch.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivitra.mdispatch.client.core.app.ActivityModule;
import com.mivitra.mdispatch.client.core.app.DispatchApplication;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.service.event.TokenEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class QUpFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Inject
    protected Bus bus;
    private boolean injected;
    public QUpFirebaseInstanceIDService()
    {
    }

    @Override
    public void onTokenRefresh()
    {
        // Injection has to run before bus.post below; the flag keeps it to once per service
        // instance.
        if (!injected) {
            ((DispatchApplication) getApplicationContext())
                    .getAppGraph()
                    .plus(createGraphModule())
                    .inject(this);
            injected = true;
        }
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        UserInfoDB.getInstance(this).updateToken(refreshedToken);
        bus.post(new TokenEvent(refreshedToken));
        super.onTokenRefresh();
    }

    private Object createGraphModule()
    {
        return new FirebaseModule();
    }

    /**
     * Module extending the ActivityModule graph; it provides nothing, so bus comes from the parent
     * graph.
     */
    @dagger.Module(addsTo = ActivityModule.class, injects =
            QUpFirebaseInstanceIDService.class)
    public static class FirebaseModule
    {

    }
}
