/*
 * Dagger binding that creates and member-injects CardFragment. attach looks up the ActionBar
 * binding and the DispatchFragment members binding through the Linker, and getDependencies reports
 * both so the graph can resolve them. injectMembers sets the fragment's actionBar and then hands
 * the same object to the superclass binding. attach has to run first, because both binding fields
 * stay null until it does.
 */
package com.mivitra.mdispatch.client.feature.payment;

import android.support.v7.app.ActionBar;

import com.mivitra.mdispatch.client.core.app.DispatchFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CardFragment$$InjectAdapter extends Binding<CardFragment> {
    private Binding<ActionBar> actionBar;
    private Binding<DispatchFragment> supertype;
    public CardFragment$$InjectAdapter() {
        // The provide key is the plain class name and the members key carries the "members/"
        // prefix; get builds a new CardFragment on each call.
        super("com.mivitra.mdispatch.client.feature.payment.CardFragment", "members/com.mivitra.mdispatch.client.feature.payment.CardFragment", false, CardFragment.class);
    }
    @Override
    public void attach(Linker linker) {
        actionBar = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", CardFragment.class, getClass().getClassLoader());
        supertype = (Binding<DispatchFragment>)linker.requestBinding("members/com.mivitra.mdispatch.client.core.app.DispatchFragment", CardFragment.class, getClass().getClassLoader(), false, true);
    }
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(actionBar);
        injectMembersBindings.add(supertype);
    }
    @Override
    public CardFragment get() {
        CardFragment result = new CardFragment();
        injectMembers(result);
        return result;
    }
    @Override
    public void injectMembers(CardFragment object) {
        object.actionBar = actionBar.get();
        // Superclass fields are injected after this class's own field, through the
        // DispatchFragment members binding.
        supertype.injectMembers(object);
    }
}
