/*
 * Connects MyBookFragment's swipe_refresh_list and mListViewBook fields to the views with matching
 * ids in the inflated layout. It throws an exception naming the field when a view is missing or of
 * another type, and unbind sets both fields back to null.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class MyBookFragment_ViewBinding implements Unbinder
{
  @UiThread
  public MyBookFragment_ViewBinding(MyBookFragment target, View source)
  {
    this.target = target;

    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.mListViewBook = Utils.findRequiredViewAsType(source, R.id.lvMyBooking, "field 'mListViewBook'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    MyBookFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.mListViewBook = null;
  }

  private MyBookFragment target;
}
