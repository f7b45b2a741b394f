/*
 * Looks up the card list and the add-card row in a card dialog's view and routes debounced
 * add-card clicks to AddNewCardDialog.onAddCardClick. On unbind it clears both fields and detaches
 * that click listener.
 */
package com.mivitra.mdispatch.client.feature.trip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class AddNewCardDialog_ViewBinding implements Unbinder {
    private AddNewCardDialog target;

    private View addNewCardView;

    @UiThread
    public AddNewCardDialog_ViewBinding(final AddNewCardDialog target, View source) {
        this.target = target;

        target.lvCards = Utils.findRequiredViewAsType(source, R.id.lvCards, "field 'lvCards'", ListView.class);
        // One view serves as both the field and the click source, so its reference is kept
        // separately for unbind.
        View view = Utils.findRequiredView(source, R.id.tvAddNewCard, "field 'tvAddNewCard' and method 'onAddCardClick'");
        target.tvAddNewCard = view;
        addNewCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddCardClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddNewCardDialog target = this.target;
        // Throws on a second call, since the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvCards = null;
        target.tvAddNewCard = null;

        addNewCardView.setOnClickListener(null);
        addNewCardView = null;
    }
}
