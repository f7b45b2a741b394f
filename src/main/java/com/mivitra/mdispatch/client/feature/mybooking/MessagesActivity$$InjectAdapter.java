/*
 * Dagger binding that builds and fills a MessagesActivity. attach looks up the bindings for its
 * two injected fields and for the DispatchActivity members, and getDependencies reports them to
 * the graph. injectMembers copies the provided values into the fields, then passes the object on
 * to the DispatchActivity binding. attach must run before get or injectMembers, since the binding
 * fields are null until then.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.app.NotificationManager;
import android.support.v7.app.ActionBar;

import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MessagesActivity$$InjectAdapter extends Binding<MessagesActivity> {
  private Binding<ActionBar> actionBar;
  private Binding<NotificationManager> notificationManager;
  private Binding<DispatchActivity> supertype;

  public MessagesActivity$$InjectAdapter() {
    // The third argument is false, so the binding is not a singleton and each get call creates a
    // new activity.
    super("com.mivitra.mdispatch.client.feature.mybooking.MessagesActivity", "members/com.mivitra.mdispatch.client.feature.mybooking.MessagesActivity", false, MessagesActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", MessagesActivity.class, getClass().getClassLoader());
    notificationManager = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", MessagesActivity.class, getClass().getClassLoader());
    supertype = (Binding<DispatchActivity>) linker.requestBinding("members/com.mivitra.mdispatch.client.core.app.DispatchActivity", MessagesActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessagesActivity get() {
    MessagesActivity result = new MessagesActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessagesActivity object) {
    object.actionBar = actionBar.get();
    object.notificationManager = notificationManager.get();
    supertype.injectMembers(object);
  }

}
