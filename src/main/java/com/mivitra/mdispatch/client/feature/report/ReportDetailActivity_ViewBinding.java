/*
 * Butter Knife binding that looks up the five views of ReportDetailActivity by id, stores them in
 * its fields and clears them again on unbind. Each lookup requires the view to exist, and the
 * typed lookups also require the expected class.
 */
package com.mivitra.mdispatch.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class ReportDetailActivity_ViewBinding implements Unbinder {
  private ReportDetailActivity target;

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
    // With no explicit root, views are looked up under the window's decor view, so the content
    // layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is absent or of
    // another type.
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.lvReport = Utils.findRequiredViewAsType(source, R.id.lvReport, "field 'lvReport'", ListView.class);
    target.tvNoResultLM = Utils.findRequiredViewAsType(source, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    // The field is typed only as View, so the progress indicator can be any view class.
    target.mProgressBar = Utils.findRequiredView(source, R.id.pbReport, "field 'mProgressBar'");
    target.tvHeadingComm = Utils.findRequiredViewAsType(source, R.id.tvHeadingComm, "field 'tvHeadingComm'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportDetailActivity target = this.target;
    // target is nulled before the fields, so a second unbind throws instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.lvReport = null;
    target.tvNoResultLM = null;
    target.mProgressBar = null;
    target.tvHeadingComm = null;
  }
}
