/*
 * Binds SearchLocationActivity's views with ButterKnife. The constructor looks up the lvLocation
 * ListView, stores it in mListViewLocation and forwards item clicks to onItemClick; unbind clears
 * that field and the click listener.
 */
package com.mivitra.mdispatch.client.feature.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class SearchLocationActivity_ViewBinding implements Unbinder {
    private SearchLocationActivity target;
    private View listView;

    @UiThread
    public SearchLocationActivity_ViewBinding(SearchLocationActivity searchLocationActivity) {
        // Without an explicit root, the search for views uses the activity window's decor view.
        this(searchLocationActivity, searchLocationActivity.getWindow().getDecorView());
    }

    @UiThread
    public SearchLocationActivity_ViewBinding(final SearchLocationActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.lvLocation, "field 'mListViewLocation' and method 'onItemClick'");
        target.mListViewLocation = Utils.castView(view, R.id.lvLocation, "field 'mListViewLocation'", ListView.class);
        listView = view;
        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Only the position p2 is passed on; the activity reads the item from its own
                // adapter.
                target.onItemClick(p2);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        final SearchLocationActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListViewLocation = null;

        ((AdapterView) listView).setOnItemClickListener(null);
        listView = null;
    }
}
