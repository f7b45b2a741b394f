/*
 * Dagger binding that builds ReportDetailActivity and fills its injected members. attach must run
 * before get or injectMembers, because it resolves the ActionBar binding and the DispatchActivity
 * members binding that those methods read. getDependencies reports both as members-injection
 * dependencies.
 */
package com.mivitra.mdispatch.client.feature.report;

import android.support.v7.app.ActionBar;

import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Factory that creates dependency injectable instances of the {@link ReportDetailActivity} class
 * given a reference to any <strong>required</strong> dependent components.
 */
public final class ReportDetailActivity$$InjectAdapter extends Binding<ReportDetailActivity> {
  private Binding<ActionBar> actionBarBinding;
  private Binding<DispatchActivity> dispatchActivityBinding;

  public ReportDetailActivity$$InjectAdapter() {
    // NOT_SINGLETON means every get call builds a new activity.
    super("com.mivitra.mdispatch.client.feature.report.ReportDetailActivity", "members/com.mivitra.mdispatch.client.feature.report.ReportDetailActivity", NOT_SINGLETON, ReportDetailActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", ReportDetailActivity.class, getClass().getClassLoader());
    // The superclass's members are injected through its own binding; mustHaveInjections false lets
    // DispatchActivity have no injected fields of its own.
    dispatchActivityBinding = (Binding<DispatchActivity>)linker.requestBinding("members/com.mivitra.mdispatch.client.core.app.DispatchActivity", ReportDetailActivity.class, getClass().getClassLoader(), /* mustHaveInjections = */ false, /* library = */ true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> required, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(dispatchActivityBinding);
  }

  @Override
  public ReportDetailActivity get() {
    ReportDetailActivity result = new ReportDetailActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReportDetailActivity object) {
    // The subclass field is set first, then the superclass members through the delegate; onCreate
    // reads actionBar right after super.onCreate, so it must be filled by then.
    object.actionBar = actionBarBinding.get();
    dispatchActivityBinding.injectMembers(object);
  }

}
