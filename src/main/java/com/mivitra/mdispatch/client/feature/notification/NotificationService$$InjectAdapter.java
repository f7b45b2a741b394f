/*
 * Lets the injection graph create NotificationService and fill its @Inject fields. attach must run
 * first, since it looks up the bindings for QUpNotificationManager, Bus and the members of
 * FirebaseMessagingService. get and injectMembers then read from those bindings, and
 * getDependencies reports all three as member-injection dependencies so the graph links them.
 */
package com.mivitra.mdispatch.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.mivitra.mdispatch.client.feature.notification.NotificationService
 * NotificationService}.
 */
public final class NotificationService$$InjectAdapter extends Binding<NotificationService>
{
    private Binding<QUpNotificationManager> notificationManager;
    private Binding<Bus> bus;
    private Binding<FirebaseMessagingService> messagingService;

    public NotificationService$$InjectAdapter()
    {
        // Registered under both the provide key and the members key, and not as a singleton, so
        // each get builds a new service.
        super("com.mivitra.mdispatch.client.feature.notification.NotificationService", "members/com.mivitra.mdispatch.client.feature.notification.NotificationService", false, NotificationService.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        notificationManager = (Binding<QUpNotificationManager>)linker.requestBinding("com.mivitra.mdispatch.client.feature.notification.QUpNotificationManager",NotificationService.class, getClass().getClassLoader());
        bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus",NotificationService.class, getClass().getClassLoader());
        // The superclass is requested by its members key, so its binding injects fields into a
        // given object rather than supplying an instance.
        messagingService = (Binding<FirebaseMessagingService>)linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService",NotificationService.class, getClass().getClassLoader(),false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(notificationManager);
        injectMembersBindings.add(bus);
        injectMembersBindings.add(messagingService);
    }

    @Override
    public NotificationService get()
    {
        NotificationService result = new NotificationService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(NotificationService object)
    {
        object.notificationManager = notificationManager.get();
        object.bus = bus.get();
        // The fields declared here are set first, then the superclass binding injects
        // FirebaseMessagingService's own members into the same object.
        messagingService.injectMembers(object);
    }

}
