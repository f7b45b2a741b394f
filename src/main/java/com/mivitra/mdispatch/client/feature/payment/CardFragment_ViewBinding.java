/*
 * ButterKnife binding for CardFragment. The constructor looks up the card list and the add-card
 * button in the root view, stores them in the fragment's fields and routes button clicks to
 * onAddCardClick through a debouncing listener. unbind clears those fields and the listener, and
 * calling it a second time throws.
 */
package com.mivitra.mdispatch.client.feature.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class CardFragment_ViewBinding implements Unbinder {
  private CardFragment target;

  private View addCardView;

  @UiThread
  public CardFragment_ViewBinding(final CardFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id.
    target.mListViewCard = Utils.findRequiredViewAsType(source, R.id.lvCard, "field 'mListViewCard'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_card, "field 'btnAddCard' and method 'onAddCardClick'");
    target.btnAddCard = Utils.castView(view, R.id.btn_add_card, "field 'btnAddCard'", Button.class);
    // Kept so that unbind can remove the click listener.
    addCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CardFragment target = this.target;
    // target acts as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewCard = null;
    target.btnAddCard = null;

    addCardView.setOnClickListener(null);
    addCardView = null;
  }
}
