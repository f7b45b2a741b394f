package com.mivitra.mdispatch.client.core.app;

import android.app.NotificationManager;
import android.content.Context;

import com.mivitra.mdispatch.client.core.service.QUpService;
import com.mivitra.mdispatch.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application graph that ActivityModule and the push services' modules extend. The bus is the
 * lib BusProvider that QUpService posts on, so screens and services share one bus.
 */
@dagger.Module(
        injects = {},
        library = true
)
public class AppModule {
    private final DispatchApplication application;

    public AppModule(DispatchApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Bus provideBus() {
        return QUpService.getBus();
    }

    @Provides
    @Singleton
    NotificationManager provideNotificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Provides
    @Singleton
    QUpNotificationManager provideQUpNotificationManager(NotificationManager notificationManager, Bus bus) {
        return new QUpNotificationManager(application, notificationManager, bus);
    }
}
