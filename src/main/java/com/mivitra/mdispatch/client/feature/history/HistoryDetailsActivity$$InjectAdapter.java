/*
 * Injects HistoryDetailsActivity through Dagger's binding API. attach looks up the binding for the
 * ActionBar field and the members binding of DispatchActivity. getDependencies reports both so the
 * graph can check them. injectMembers fills this class's field and then lets the superclass
 * binding inject its own, and get builds a new instance and injects it the same way.
 */
package com.mivitra.mdispatch.client.feature.history;

import android.support.v7.app.ActionBar;

import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the members of HistoryDetailsActivity.
 */
public final class HistoryDetailsActivity$$InjectAdapter extends Binding<HistoryDetailsActivity> {

    private Binding<ActionBar> actionBarBinding;
    private Binding<DispatchActivity> dispatchActivityBinding;

    public HistoryDetailsActivity$$InjectAdapter() {
        // Arguments: the provide key, the members-injection key, not a singleton, and the class
        // that requires this binding.
        super("com.mivitra.mdispatch.client.feature.history.HistoryDetailsActivity", "members/com.mivitra.mdispatch.client.feature.history.HistoryDetailsActivity", false, HistoryDetailsActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        // Bind to fields
        actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", HistoryDetailsActivity.class, getClass().getClassLoader());
        // The members/ key asks for injection of DispatchActivity's own fields rather than a
        // provided instance.
        dispatchActivityBinding = (Binding<DispatchActivity>) linker.requestBinding("members/com.mivitra.mdispatch.client.core.app.DispatchActivity", HistoryDetailsActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(actionBarBinding);

        // Bind to superclass
        injectMembersBindings.add(dispatchActivityBinding);
    }

    @Override
    public HistoryDetailsActivity get() {
        HistoryDetailsActivity result = new HistoryDetailsActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(HistoryDetailsActivity object) {
        object.actionBar = actionBarBinding.get();

        // Super-class's dependencies
        dispatchActivityBinding.injectMembers(object);
    }
}
