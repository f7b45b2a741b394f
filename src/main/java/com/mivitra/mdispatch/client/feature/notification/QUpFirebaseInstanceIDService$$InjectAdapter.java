/*
 * Lets the injection graph create QUpFirebaseInstanceIDService and set its bus field. attach must
 * run before get or injectMembers, since it resolves the Bus binding and the members binding of
 * FirebaseInstanceIdService. getDependencies lists both as member-injection dependencies.
 */
package com.mivitra.mdispatch.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.mivitra.mdispatch.client.feature.notification.QUpFirebaseInstanceIDService
 * QUpFirebaseInstanceIDService}.
 */
public final class QUpFirebaseInstanceIDService$$InjectAdapter extends Binding<QUpFirebaseInstanceIDService>
{
    private Binding<Bus> bus;
    private Binding<FirebaseInstanceIdService> superBinding;

    public QUpFirebaseInstanceIDService$$InjectAdapter()
    {
        // Not a singleton, so each get returns a new service.
        super("com.mivitra.mdispatch.client.feature.notification.QUpFirebaseInstanceIDService", "members/com.mivitra.mdispatch.client.feature.notification.QUpFirebaseInstanceIDService", false, QUpFirebaseInstanceIDService.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus",QUpFirebaseInstanceIDService.class, getClass().getClassLoader());
        // Requested by its members key, so this binding injects the superclass's fields into a
        // given object instead of supplying an instance.
        superBinding = (Binding<FirebaseInstanceIdService>)linker.requestBinding("members/com.google.firebase.iid.FirebaseInstanceIdService",QUpFirebaseInstanceIDService.class, getClass().getClassLoader(),false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(bus);
        injectMembersBindings.add(superBinding);
    }

    @Override
    public QUpFirebaseInstanceIDService get()
    {
        QUpFirebaseInstanceIDService result = new QUpFirebaseInstanceIDService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(QUpFirebaseInstanceIDService object)
    {
        object.bus = bus.get();
        // bus is assigned first, then the superclass members are injected into the same object.
        superBinding.injectMembers(object);
    }

}
