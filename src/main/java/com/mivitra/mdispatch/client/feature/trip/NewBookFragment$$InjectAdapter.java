/*
 * Supplies NewBookFragment instances to the Dagger 1 object graph and fills their injected fields.
 * attach() must run first, because it looks up the ActionBar binding and the members injector for
 * the DispatchFragment supertype that get() and injectMembers() then use. get() builds the
 * fragment with its no-argument constructor and injects it. injectMembers() sets actionBar and
 * then lets the supertype's injector fill the inherited fields.
 */
package com.mivitra.mdispatch.client.feature.trip;

import android.support.v7.app.ActionBar;

import com.mivitra.mdispatch.client.core.app.DispatchFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NewBookFragment$$InjectAdapter extends Binding<NewBookFragment> {
    private Binding<ActionBar> actionBarBinding;
    private Binding<DispatchFragment> dispatchFragmentBinding;

    public NewBookFragment$$InjectAdapter() {
        // Registers the provider key (the class name) and the members key. The false marks the
        // binding as not a singleton, so each get() returns a new fragment.
        super("com.mivitra.mdispatch.client.feature.trip.NewBookFragment", "members/com.mivitra.mdispatch.client.feature.trip.NewBookFragment", false, NewBookFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", NewBookFragment.class, getClass().getClassLoader());
        dispatchFragmentBinding = (Binding<DispatchFragment>) linker.requestBinding("members/com.mivitra.mdispatch.client.core.app.DispatchFragment", NewBookFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(actionBarBinding);
        injectMembersBindings.add(dispatchFragmentBinding);
    }

    @Override
    public NewBookFragment get() {
        NewBookFragment result = new NewBookFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(NewBookFragment object) {
        object.actionBar = actionBarBinding.get();
        dispatchFragmentBinding.injectMembers(object);
    }
}
