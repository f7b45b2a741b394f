/*
 * Connects an AboutFragment to its inflated views. The constructor looks up each required id,
 * casts it, stores it in the fragment's field and attaches click listeners that forward to the
 * fragment's handlers. The views that carry listeners are kept in private fields so unbind can
 * detach them, and unbind also clears every fragment field. A lookup throws when an id is missing
 * from the layout, and unbind may run only once.
 */
package com.mivitra.mdispatch.client.feature.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.utils.JustifiedTextView;

public class AboutFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind clears it and uses the null to reject a second call.
     */
    private AboutFragment target;

    /**
     * Views holding click listeners, kept only so unbind can remove those listeners.
     */
    private View tvIfYouView;
    private View txtEmailSupport2View;
    private View txtHotlineView;
    private View phoneSupportView;

    @UiThread
    public AboutFragment_ViewBinding(final AboutFragment target, View source) {
        this.target = target;

        target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAppVersion'", TextView.class);
        // One lookup serves both the field and the click listener, and the description names both
        // for the missing-view error.
        View view = Utils.findRequiredView(source, R.id.tvIfYou, "field 'tvIfYou' and method 'onEmailSupportClick'");
        target.tvIfYou = Utils.castView(view, R.id.tvIfYou, "field 'tvIfYou'", TextView.class);
        tvIfYouView = view;
        // DebouncingOnClickListener drops clicks that arrive too soon after an earlier one, so a
        // quick double tap opens a single chooser.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmailSupportClick();
            }
        });
        target.justiText = Utils.findRequiredViewAsType(source, R.id.justiText, "field 'justiText'", JustifiedTextView.class);
        target.txtWebsite = Utils.findRequiredViewAsType(source, R.id.txtWebsite, "field 'txtWebsite'", TextView.class);
        target.mTermsOfUser = Utils.findRequiredViewAsType(source, R.id.txtTermsOfUser, "field 'mTermsOfUser'", TextView.class);
        view = Utils.findRequiredView(source, R.id.txtEmailSupport2, "field 'txtEmailSupport2' and method 'onEmailSupport2Click'");
        target.txtEmailSupport2 = Utils.castView(view, R.id.txtEmailSupport2, "field 'txtEmailSupport2'", TextView.class);
        txtEmailSupport2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmailSupport2Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.txtHotlineAbout, "field 'txtHotlineAbout' and method 'onHotlineClick'");
        target.txtHotlineAbout = Utils.castView(view, R.id.txtHotlineAbout, "field 'txtHotlineAbout'", TextView.class);
        txtHotlineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHotlineClick();
            }
        });
        target.tvTextIF = Utils.findRequiredViewAsType(source, R.id.tvTextIF, "field 'tvTextIF'", TextView.class);
        target.wvAbout = Utils.findRequiredViewAsType(source, R.id.wvAbout, "field 'wvAbout'", WebView.class);
        target.rlOldFlow = Utils.findRequiredViewAsType(source, R.id.rlOldFlow, "field 'rlOldFlow'", RelativeLayout.class);
        target.llContainPhone = Utils.findRequiredViewAsType(source, R.id.llContainPhone, "field 'llContainPhone'", LinearLayout.class);
        // tvPhoneSupport has no fragment field; only its listener is bound, but the view must
        // still exist in the layout.
        view = Utils.findRequiredView(source, R.id.tvPhoneSupport, "method 'onPhoneSupportClick'");
        phoneSupportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhoneSupportClick();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        AboutFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAppVersion = null;
        target.tvIfYou = null;
        target.justiText = null;
        target.txtWebsite = null;
        target.mTermsOfUser = null;
        target.txtEmailSupport2 = null;
        target.txtHotlineAbout = null;
        target.tvTextIF = null;
        target.wvAbout = null;
        target.rlOldFlow = null;
        target.llContainPhone = null;

        // Removing the listeners drops the views' references to the fragment, which the anonymous
        // listeners hold through the captured target.
        tvIfYouView.setOnClickListener(null);
        tvIfYouView = null;
        txtEmailSupport2View.setOnClickListener(null);
        txtEmailSupport2View = null;
        txtHotlineView.setOnClickListener(null);
        txtHotlineView = null;
        phoneSupportView.setOnClickListener(null);
        phoneSupportView = null;
    }
}
