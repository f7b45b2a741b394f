/*
 * Wires the views of a sign-in screen into a SignInActivity, routes their events to its methods,
 * and undoes all of that on unbind. The constructor looks up each view by id in the source tree
 * and casts it into the matching activity field. It attaches a listener that calls one activity
 * method and keeps its own reference to every view that got a listener. unbind may run at most
 * once; afterwards the activity fields are null and no listener from this object remains attached.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

/**
 * Holds the bound activity until unbind; a null target marks the binding as already cleared.
 */
public class SignInActivity_ViewBinding implements Unbinder {
    private SignInActivity target;

    /**
     * These views are kept only so unbind can detach their listeners; views bound without a
     * listener are not kept here.
     */
    private View countryFlagView;
    private View countryCodeView;
    private View phoneView;
    private View verifyCodeView;
    /**
     * Kept because a text watcher can only be removed by passing the same instance that was added.
     */
    private TextWatcher verifyCodeTextWatcher;
    private View countryFlagForgotView;
    private View countryCodeForgotView;
    private View forgotPassView;
    private View termOfUseView;
    private View privacyView;
    private View sendView;
    private View submitForgotView;

    @UiThread
    public SignInActivity_ViewBinding(SignInActivity target) {
        // Uses the window's decor view as the search root, so every id below must exist in the
        // activity's current window and the content view has to be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SignInActivity_ViewBinding(final SignInActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent and uses the description string in its
        // message; castView then throws if the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.tvCountryFlag, "field 'tvCountryFlag' and method 'onClickCountry'");
        target.tvCountryFlag = Utils.castView(view, R.id.tvCountryFlag, "field 'tvCountryFlag'", TextView.class);
        countryFlagView = view;
        // The debouncing listener drops further clicks until it is re-enabled on the main thread,
        // so a quick double tap reaches onClickCountry once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCountry();
            }
        });
        // Flag and code views share one handler, so tapping either one calls onClickCountry.
        view = Utils.findRequiredView(source, R.id.tvCountryCode, "field 'tvCountryCode' and method 'onClickCountry'");
        target.tvCountryCode = Utils.castView(view, R.id.tvCountryCode, "field 'tvCountryCode'", TextView.class);
        countryCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCountry();
            }
        });
        view = Utils.findRequiredView(source, R.id.phone, "field 'mPhoneEdit' and method 'onEditorActionPhone'");
        target.mPhoneEdit = Utils.castView(view, R.id.phone, "field 'mPhoneEdit'", EditText.class);
        phoneView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                return target.onEditorActionPhone(actionId);
            }
        });
        view = Utils.findRequiredView(source, R.id.edtVerifyCode, "field 'mCodeVerify' and method 'onTextChangeVerifyCode'");
        target.mCodeVerify = Utils.castView(view, R.id.edtVerifyCode, "field 'mCodeVerify'", EditText.class);
        verifyCodeView = view;
        // Only onTextChanged forwards, passing the full current text; the before and after
        // callbacks are left empty.
        verifyCodeTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                target.onTextChangeVerifyCode(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(verifyCodeTextWatcher);
        // Bound as a field only; no listener is attached here, so item clicks must be set up by
        // the activity.
        target.listCountryView = Utils.findRequiredViewAsType(source, R.id.listCountryView, "field 'listCountryView'", ListView.class);
        view = Utils.findRequiredView(source, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot' and method 'onCountryCodeClickForgot'");
        target.tvCountryFlagForgot = Utils.castView(view, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot'", TextView.class);
        countryFlagForgotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCountryCodeClickForgot();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot' and method 'onCountryCodeClickForgot'");
        target.tvCountryCodeForgot = Utils.castView(view, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot'", TextView.class);
        countryCodeForgotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCountryCodeClickForgot();
            }
        });
        target.edtPhoneForgot = Utils.findRequiredViewAsType(source, R.id.edtPhoneForgot, "field 'edtPhoneForgot'", EditText.class);
        target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tvForgotPass, "field 'tvForgotPass' and method 'onForgotClick'");
        target.tvForgotPass = Utils.castView(view, R.id.tvForgotPass, "field 'tvForgotPass'", TextView.class);
        forgotPassView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onForgotClick();
            }
        });
        // cbTerm is read only through the field; changes to its check state reach no method from
        // this class.
        target.cbTerm = Utils.findRequiredViewAsType(source, R.id.cb_tou, "field 'cbTerm'", CheckBox.class);
        // The terms, privacy, send and reset views get a listener but no activity field, so only
        // the references kept here can reach them.
        view = Utils.findRequiredView(source, R.id.tvTermOfUseSignup, "method 'onClickTermOfUse'");
        termOfUseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTermOfUse();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'onClickPrivacy'");
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPrivacy();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_send, "method 'onClickSend'");
        sendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSend();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSubmitForgot, "method 'onResetPassword'");
        submitForgotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onResetPassword();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SignInActivity target = this.target;
        // A second unbind fails here because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity fields lets the views be released while the activity object lives
        // on.
        target.tvCountryFlag = null;
        target.tvCountryCode = null;
        target.mPhoneEdit = null;
        target.mCodeVerify = null;
        target.listCountryView = null;
        target.tvCountryFlagForgot = null;
        target.tvCountryCodeForgot = null;
        target.edtPhoneForgot = null;
        target.edtPassword = null;
        target.tvForgotPass = null;
        target.cbTerm = null;

        countryFlagView.setOnClickListener(null);
        countryFlagView = null;
        countryCodeView.setOnClickListener(null);
        countryCodeView = null;
        ((TextView) phoneView).setOnEditorActionListener(null);
        phoneView = null;
        ((TextView) verifyCodeView).removeTextChangedListener(verifyCodeTextWatcher);
        verifyCodeTextWatcher = null;
        verifyCodeView = null;
        countryFlagForgotView.setOnClickListener(null);
        countryFlagForgotView = null;
        countryCodeForgotView.setOnClickListener(null);
        countryCodeForgotView = null;
        forgotPassView.setOnClickListener(null);
        forgotPassView = null;
        termOfUseView.setOnClickListener(null);
        termOfUseView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
        sendView.setOnClickListener(null);
        sendView = null;
        submitForgotView.setOnClickListener(null);
        submitForgotView = null;
    }
}
