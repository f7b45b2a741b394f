/*
 * Fills a DispatchFragment's bus field for the Dagger 1 object graph. attach resolves the Bus
 * binding through the linker, getDependencies lists it among the members-injection bindings, and
 * injectMembers reads it into the fragment, so attach must come before injectMembers.
 */
package com.mivitra.mdispatch.client.core.app;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DispatchFragment$$InjectAdapter extends Binding<DispatchFragment> {

    private Binding<Bus> busBinding;

    public DispatchFragment$$InjectAdapter() {
        super(null, "members/com.mivitra.mdispatch.client.core.app.DispatchFragment", false, DispatchFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        // The fragment class is passed as the requester, so a Bus binding that cannot be found is
        // reported against DispatchFragment.
        busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", DispatchFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(busBinding);
    }

    @Override
    public void injectMembers(DispatchFragment fragment) {
        fragment.bus = busBinding.get();
    }
}
