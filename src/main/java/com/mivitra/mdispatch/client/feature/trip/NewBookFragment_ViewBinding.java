/*
 * Connects a booking fragment's layout to its NewBookFragment fields and click handlers, and tears
 * that down on unbind. Each required id is looked up in the source view, checked against the
 * field's type, and stored in the fragment. Views that trigger a handler also get a debounced
 * click listener and are remembered here. unbind may run only once; it nulls every fragment field
 * before detaching every remembered listener.
 */
package com.mivitra.mdispatch.client.feature.trip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.feature.trip.request.RequestView;

public class NewBookFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null means the bindings are gone.
     */
    private NewBookFragment target;

    /**
     * One reference per clickable view, held so unbind can remove exactly the listeners it added.
     */
    private View pickUpView;
    private View destinationView;
    private View etaFareView;
    private View timePickupView;
    private View clearDestinationView;
    private View requestCabView;
    private View preBookView;
    private View creditCardView;
    private View promoView;

    @UiThread
    public NewBookFragment_ViewBinding(final NewBookFragment target, View source) {
        this.target = target;

        // Fields without a handler are just found and typed; a missing id or a wrong view type
        // throws here, during binding, rather than later in the fragment.
        target.llDestination = Utils.findRequiredViewAsType(source, R.id.llDestination, "field 'llDestination'", LinearLayout.class);
        // viewEta, mContainDispatch, mHeaderConfirm, mContainTimePickup and mETAProgressView are
        // taken as plain View, so no cast is checked for them.
        target.viewEta = Utils.findRequiredView(source, R.id.viewEta, "field 'viewEta'");
        // RequestView is an app view type, so the layout element must be that class or a subclass
        // for the cast check to pass.
        target.mRequestView = Utils.findRequiredViewAsType(source, R.id.requestView, "field 'mRequestView'", RequestView.class);
        // mModeView is bound as a RadioGroup, but no checked-change listener is set on it here.
        target.mModeView = Utils.findRequiredViewAsType(source, R.id.rgMode, "field 'mModeView'", RadioGroup.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tvPickUp, "field 'mTextViewPickUpLocation' and method 'onSearchFromClick'");
        target.mTextViewPickUpLocation = Utils.castView(view, R.id.tvPickUp, "field 'mTextViewPickUpLocation'", TextView.class);
        pickUpView = view;
        // Debounced: repeated taps before the main thread re-enables clicks reach
        // onSearchFromClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchFromClick();
            }
        });
        // The destination text lives under the tvAddToPickUp id, so the layout name and the field
        // name differ here.
        view = Utils.findRequiredView(source, R.id.tvAddToPickUp, "field 'mTextViewDestination' and method 'onSearchToClick'");
        target.mTextViewDestination = Utils.castView(view, R.id.tvAddToPickUp, "field 'mTextViewDestination'", TextView.class);
        destinationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchToClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvETAFare, "field 'mETAView' and method 'onETAClick'");
        target.mETAView = Utils.castView(view, R.id.tvETAFare, "field 'mETAView'", TextView.class);
        etaFareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onETAClick();
            }
        });
        target.mTextViewPromo = Utils.findRequiredViewAsType(source, R.id.tvPromoCode, "field 'mTextViewPromo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvTimePickup, "field 'mTextViewTimePickup' and method 'onTimePickupClick'");
        target.mTextViewTimePickup = Utils.castView(view, R.id.tvTimePickup, "field 'mTextViewTimePickup'", TextView.class);
        timePickupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTimePickupClick();
            }
        });
        target.mEditNote = Utils.findRequiredViewAsType(source, R.id.edtNote, "field 'mEditNote'", EditText.class);
        target.mEditFullName = Utils.findRequiredViewAsType(source, R.id.edtFullName, "field 'mEditFullName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.imClearDestination, "field 'mIMCLearDestination' and method 'onClearDestinationClick'");
        target.mIMCLearDestination = Utils.castView(view, R.id.imClearDestination, "field 'mIMCLearDestination'", ImageButton.class);
        clearDestinationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClearDestinationClick();
            }
        });
        target.mContainDispatch = Utils.findRequiredView(source, R.id.containDispatch, "field 'mContainDispatch'");
        target.mHeaderConfirm = Utils.findRequiredView(source, R.id.headerConfirm, "field 'mHeaderConfirm'");
        target.mContainTimePickup = Utils.findRequiredView(source, R.id.llTime, "field 'mContainTimePickup'");
        // The immediate request and pre-book buttons each call their own handler.
        view = Utils.findRequiredView(source, R.id.btnRequestCab, "field 'mButtonRequestCab' and method 'onRequestCabClick'");
        target.mButtonRequestCab = Utils.castView(view, R.id.btnRequestCab, "field 'mButtonRequestCab'", Button.class);
        requestCabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRequestCabClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnPreBook, "field 'btnPreBook' and method 'onPreBookClick'");
        target.btnPreBook = Utils.castView(view, R.id.btnPreBook, "field 'btnPreBook'", Button.class);
        preBookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPreBookClick();
            }
        });
        // mPinView, mETAProgressView and tvNoSupArea are display-only; nothing here reacts to
        // them.
        target.mPinView = Utils.findRequiredViewAsType(source, R.id.pinView, "field 'mPinView'", TextView.class);
        target.mETAProgressView = Utils.findRequiredView(source, R.id.progressETA, "field 'mETAProgressView'");
        target.tvNoSupArea = Utils.findRequiredViewAsType(source, R.id.tvNoSupArea, "field 'tvNoSupArea'", TextView.class);
        // The credit-card and promo views have handlers but no fragment field, so the fragment
        // cannot reach them directly.
        view = Utils.findRequiredView(source, R.id.tvCreditCard, "method 'onCreditClick'");
        creditCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCreditClick();
            }
        });
        // The whole promo container, not the tvPromoCode text inside it, receives the tap.
        view = Utils.findRequiredView(source, R.id.containPromo, "method 'onPromoCodeClick'");
        promoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPromoCodeClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NewBookFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the work below means a repeated call fails at the guard instead
        // of nulling fields twice.
        this.target = null;

        // Fields are nulled so the fragment holds no view after teardown; any fragment code that
        // touches them after unbind sees null.
        target.llDestination = null;
        target.viewEta = null;
        target.mRequestView = null;
        target.mModeView = null;
        target.mTextViewPickUpLocation = null;
        target.mTextViewDestination = null;
        target.mETAView = null;
        target.mTextViewPromo = null;
        target.mTextViewTimePickup = null;
        target.mEditNote = null;
        target.mEditFullName = null;
        target.mIMCLearDestination = null;
        target.mContainDispatch = null;
        target.mHeaderConfirm = null;
        target.mContainTimePickup = null;
        target.mButtonRequestCab = null;
        target.btnPreBook = null;
        target.mPinView = null;
        target.mETAProgressView = null;
        target.tvNoSupArea = null;

        // Listeners are detached through the kept references, which stay valid even though the
        // fragment fields were already nulled above.
        pickUpView.setOnClickListener(null);
        pickUpView = null;
        destinationView.setOnClickListener(null);
        destinationView = null;
        etaFareView.setOnClickListener(null);
        etaFareView = null;
        timePickupView.setOnClickListener(null);
        timePickupView = null;
        clearDestinationView.setOnClickListener(null);
        clearDestinationView = null;
        requestCabView.setOnClickListener(null);
        requestCabView = null;
        preBookView.setOnClickListener(null);
        preBookView = null;
        creditCardView.setOnClickListener(null);
        creditCardView = null;
        promoView.setOnClickListener(null);
        promoView = null;
    }
}
