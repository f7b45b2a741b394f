/*
 * Binds the activity's WebView field by id and clears it on unbind; a second unbind throws.
 */
package com.mivitra.mdispatch.client.feature.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class TermOfUseActivity_ViewBinding implements Unbinder {
    private TermOfUseActivity target;

    @UiThread
    public TermOfUseActivity_ViewBinding(TermOfUseActivity target) {
        // With no root given, lookups start at the window's decor view, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TermOfUseActivity_ViewBinding(TermOfUseActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.wvTermOfUse, "field 'webView'", WebView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        TermOfUseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target marks the binding as cleared for the check above.
        this.target = null;

        target.webView = null;

    }
}
