/*
 * Supplies the dependency graph with QUpMainActivity instances and fills their injected fields.
 * attach resolves two bindings through the Linker, getDependencies reports them, and get or
 * injectMembers then reads them. attach must therefore run before get or injectMembers.
 */
package com.mivitra.mdispatch.client.core.app;

import android.support.v7.app.ActionBar;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class QUpMainActivity$$InjectAdapter extends Binding<QUpMainActivity> {

    private Binding<ActionBar> actionBarBinding;
    private Binding<DispatchActivity> dispatchActivityBinding;

    public QUpMainActivity$$InjectAdapter() {
        // The third argument, false, marks this binding as not a singleton, so each get call
        // builds a new activity.
        super("com.mivitra.mdispatch.client.core.app.QUpMainActivity", "members/com.mivitra.mdispatch.client.core.app.QUpMainActivity", false, com.mivitra.mdispatch.client.core.app.QUpMainActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", com.mivitra.mdispatch.client.core.app.QUpMainActivity.class, getClass().getClassLoader());
        // The members/ key requests only DispatchActivity's field injection, so the superclass's
        // injected fields are filled through this adapter as well.
        dispatchActivityBinding = (Binding<DispatchActivity>) linker.requestBinding("members/com.mivitra.mdispatch.client.core.app.DispatchActivity", com.mivitra.mdispatch.client.core.app.QUpMainActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go only into the members-injection set, because they are read while
        // filling fields, not while constructing.
        injectMembersBindings.add(actionBarBinding);
        injectMembersBindings.add(dispatchActivityBinding);
    }

    @Override
    public QUpMainActivity get() {
        QUpMainActivity result = new QUpMainActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(QUpMainActivity object) {
        object.supportActionBar = actionBarBinding.get();
        // Runs after supportActionBar is set, so the superclass's injected fields are filled
        // through the same object.
        dispatchActivityBinding.injectMembers(object);
    }

}
