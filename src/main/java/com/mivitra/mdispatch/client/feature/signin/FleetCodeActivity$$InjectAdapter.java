/*
 * Dagger binding that creates FleetCodeActivity instances and injects their fields. attach
 * resolves an ActionBar binding and the members binding of DispatchActivity through the linker,
 * and getDependencies reports both as member-injection dependencies. get constructs the activity
 * with its no-arg constructor and then runs injectMembers. injectMembers sets actionBar and then
 * lets the supertype binding fill inherited fields. attach must run before get or injectMembers,
 * because both binding fields stay null until then.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FleetCodeActivity$$InjectAdapter extends Binding<FleetCodeActivity> {
    private Binding<ActionBar> actionBar;
    private Binding<DispatchActivity> supertype;

    public FleetCodeActivity$$InjectAdapter() {
        // The two keys are the provide key and the members key, and false marks the binding as not
        // a singleton.
        super("com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity", "members/com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        this.actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
        this.supertype = (Binding<DispatchActivity>) linker.requestBinding("members/com.mivitra.mdispatch.client.core.app.DispatchActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.actionBar);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public FleetCodeActivity get() {
        FleetCodeActivity result = new FleetCodeActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FleetCodeActivity object) {
        object.actionBar = (ActionBar) this.actionBar.get();
        this.supertype.injectMembers(object);
    }
}
