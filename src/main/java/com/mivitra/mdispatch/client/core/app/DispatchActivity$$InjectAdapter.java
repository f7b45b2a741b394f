/*
 * Lets the Dagger 1 object graph fill a DispatchActivity's bus field. attach looks up the Bus
 * binding through the linker, getDependencies reports it, and injectMembers reads it into the
 * activity, so attach must run before injectMembers.
 */
package com.mivitra.mdispatch.client.core.app;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DispatchActivity$$InjectAdapter extends Binding<DispatchActivity> {
    private Binding<Bus> busBinding;

    public DispatchActivity$$InjectAdapter() {
        // The null provide key with a members/ key makes this binding inject fields only, and
        // false marks it as not a singleton.
        super(null, "members/com.mivitra.mdispatch.client.core.app.DispatchActivity", false,
                DispatchActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", DispatchActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(busBinding);
    }

    @Override
    public void injectMembers(DispatchActivity activity) {
        activity.bus = busBinding.get();
    }
}
