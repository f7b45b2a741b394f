/*
 * Builds a card-picker dialog for a NewBookFragment: the saved cards fill a radio-style list, and
 * the stored default card starts checked. Confirming makes the checked card the fragment's
 * selection and the stored default, and passes its id to a socket call. A separate add-card row
 * opens CardEditActivity with the card source values given at construction.
 */
package com.mivitra.mdispatch.client.feature.trip;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.model.CreditCard;
import com.mivitra.mdispatch.client.feature.payment.CardEditActivity;

import java.util.List;

/**
 * @description: dialog select the card, add new card
 */
public class AddNewCardDialog extends AlertDialog.Builder {

    @BindView(R.id.lvCards)
    ListView lvCards;

    @BindView(R.id.tvAddNewCard)
    View tvAddNewCard;

    /**
     * Set only by show(); onAddCardClick cancels through it.
     */
    private AlertDialog dialog;
    private Context context;
    private String cardSource;
    private String cardSourceId;

    AddNewCardDialog(NewBookFragment newBookFragment, String cardSource, String cardSourceId) {
        super(newBookFragment.getActivity(), R.style.AppCompat_AlertDialog);

        View view = newBookFragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_card_management, null, false);
        ButterKnife.bind(this, view);
        setView(view);

        context = newBookFragment.getContext();
        this.cardSource = cardSource;
        this.cardSourceId = cardSourceId;

        // This one list object feeds the adapter and is indexed by the positive button, so both
        // see the same order.
        List<CreditCard> cards = UserInfoDB.getInstance(newBookFragment.getActivity()).getCreditCards();
        // setting adapter
        int[] selectedCardIndex = {0};
        SelectionCardAdapter adapter = new SelectionCardAdapter(newBookFragment.getActivity());
        CreditCard defaultCard = UserInfoDB.getInstance(newBookFragment.getActivity()).getCreditCardDefault();
        if (defaultCard != null) {
            // indexOf relies on CreditCard.equals and gives -1 when the default is not in the
            // list. In that case the first row is checked, as with no default.
            selectedCardIndex[0] = Math.max(0, cards.indexOf(defaultCard));
        } else {
            selectedCardIndex[0] = 0;
        }
        adapter.addAll(cards);
        adapter.setSelectedIndex(selectedCardIndex[0]);

        lvCards.setAdapter(adapter);
        // Keeps the index read by the positive button in step with the checked row the adapter
        // draws.
        lvCards.setOnItemClickListener((parent, itemView, position, id) -> {
            selectedCardIndex[0] = position;
            adapter.setSelectedIndex(position);
        });

        setTitle(R.string.select_a_card);
        setPositiveButton(R.string.yes, (dialog, which) -> {
            CreditCard selectedCard = cards.get(selectedCardIndex[0]);
            newBookFragment.setSelectedCard(selectedCard);
            // The default is stored by local token but sent to the socket by card id.
            UserInfoDB.getInstance(newBookFragment.getActivity()).updateCreditCardDefault(selectedCard.getLocalToken());
            newBookFragment.callSocketSetDefaultCard(selectedCard.getId());
        });
        setNegativeButton(R.string.no, (dialog, which) -> {
            dialog.cancel();
        });
        // The add-card row stays visible only when the stored user info requires a card.
        if (!UserInfoDB.getInstance(context).isRequireCard()) {
            tvAddNewCard.setVisibility(View.GONE);
        }
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();
        return dialog;
    }

    @OnClick(R.id.tvAddNewCard)
    void onAddCardClick() {
        context.startActivity(CardEditActivity.getIntent(context, this.cardSource, this.cardSourceId));
        dialog.cancel();
    }
}
