/*
 * Looks up the activity's six views by id, writes them into its package-private fields, and clears
 * those fields again on unbind. The one-argument constructor searches from the window's decor
 * view, so it can only succeed after the layout has been set.
 */
package com.mivitra.mdispatch.client.feature.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class HistoryDetailsActivity_ViewBinding implements Unbinder {
    private HistoryDetailsActivity target;

    @UiThread
    public HistoryDetailsActivity_ViewBinding(HistoryDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HistoryDetailsActivity_ViewBinding(HistoryDetailsActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, and the quoted
        // text names the field in that message.
        target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
        target.lvReceipts = Utils.findRequiredViewAsType(source, R.id.lvReceipts, "field 'lvReceipts'", ListView.class);
        target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
        // No cast here because pbReceiptLM is declared as a plain View.
        target.pbReceiptLM = Utils.findRequiredView(source, R.id.pbReceiptLM, "field 'pbReceiptLM'");
        target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
        target.tvNoResultLM = Utils.findRequiredViewAsType(source, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryDetailsActivity target = this.target;
        if (target == null) {
            // A second unbind fails at once instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.swipe_refresh_list = null;
        target.lvReceipts = null;
        target.tvNoResult = null;
        target.pbReceiptLM = null;
        target.llProgress = null;
        target.tvNoResultLM = null;
    }
}
