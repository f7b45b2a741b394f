/*
 * Builds and injects QueueListFragment for a Dagger object graph. attach asks the Linker for an
 * ActionBar binding and for DispatchFragment's member binding. It must run before get or
 * injectMembers, because both binding fields are null until then. get creates a fragment with its
 * no-arg constructor and injects it. injectMembers sets actionBar first and then hands the object
 * to the superclass binding for its own fields.
 */
package com.mivitra.mdispatch.client.feature.queue;

import android.support.v7.app.ActionBar;

import com.mivitra.mdispatch.client.core.app.DispatchFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class QueueListFragment$$InjectAdapter extends Binding<QueueListFragment> {
  private Binding<ActionBar> actionBar;
  private Binding<DispatchFragment> supertype;

  public QueueListFragment$$InjectAdapter() {
    super("com.mivitra.mdispatch.client.feature.queue.QueueListFragment", "members/com.mivitra.mdispatch.client.feature.queue.QueueListFragment", false, com.mivitra.mdispatch.client.feature.queue.QueueListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", com.mivitra.mdispatch.client.feature.queue.QueueListFragment.class, getClass().getClassLoader());
    supertype = (Binding<DispatchFragment>) linker.requestBinding("members/com.mivitra.mdispatch.client.core.app.DispatchFragment", com.mivitra.mdispatch.client.feature.queue.QueueListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the member set because injection happens through fields, not constructor
    // arguments.
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public QueueListFragment get() {
    QueueListFragment result = new QueueListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(QueueListFragment object) {
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

}
