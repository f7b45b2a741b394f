/*
 * Binds each CreditCard to a recycled item_card row and lets the user pick the default card. A tap
 * on a row's radio button runs setDefault, which flags only that card in the adapter, saves the
 * choice in UserInfoDB and posts the card on the shared bus.
 */
package com.mivitra.mdispatch.client.feature.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.model.CreditCard;
import com.squareup.otto.Bus;

import java.util.Locale;

/**
 * Card list of CardFragment. Each row shows the card's icon, holder and mask; its radio button
 * marks the default card, and tapping it makes that card the default and posts it with action 3.
 */
public class CardAdapter extends ArrayAdapter<CreditCard> {

    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    private Context context;
    private Bus bus;

    public CardAdapter(Context context, Bus bus) {
        // Resource id is 0 because getView inflates item_card itself.
        super(context, 0);
        this.context = context;
        this.bus = bus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are cached in a ViewHolder tag. A recycled row
        // reuses that holder, so every view below is set again on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_card, parent, false);
            viewHolder.defaultRadio = convertView.findViewById(R.id.cbDefault);
            viewHolder.cardHolderView = convertView.findViewById(R.id.tvCardHolder);
            viewHolder.cardNumberView = convertView.findViewById(R.id.tvCardNumber);
            viewHolder.cardImageView = convertView.findViewById(R.id.imCardImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CreditCard creditCard = getItem(position);
        // A null type becomes the empty string because switching on a null String throws. Matching
        // ignores case, so MasterCard and mastercard give the same icon.
        String cardType = creditCard.getCardType() == null ? "" : creditCard.getCardType().toLowerCase(Locale.US);
        // Types outside the cases, including the empty string, keep the Visa icon.
        int cardIcon = R.drawable.ic_visa;
        switch (cardType) {
            case "mastercard":
                cardIcon = R.drawable.ic_mastercard;
                break;
            case "american express":
                cardIcon = R.drawable.ic_amex;
                break;
            case "discover":
                cardIcon = R.drawable.ic_discover;
                break;
            case "jcb":
                cardIcon = R.drawable.ic_jcb;
                break;
            case "diners club":
                cardIcon = R.drawable.ic_diners;
                break;
            case "cash":
                cardIcon = R.drawable.ic_cash;
                break;
        }
        viewHolder.cardImageView.setImageResource(cardIcon);
        // Cash rows show a fixed label. Other rows show the holder name, or the dispatcher card
        // label when the holder is empty.
        if (cardType.equals("cash")) {
            viewHolder.cardHolderView.setText(R.string.text_cash);
        } else if (!TextUtils.isEmpty(creditCard.getCardHolder())) {
            viewHolder.cardHolderView.setText(creditCard.getCardHolder());
        } else {
            viewHolder.cardHolderView.setText(R.string.dispatcher_card);
        }
        // An empty or null mask hides the number line, so the row does not keep the number of the
        // card it showed before.
        if (!TextUtils.isEmpty(creditCard.getCardMask())) {
            viewHolder.cardNumberView.setVisibility(View.VISIBLE);
            viewHolder.cardNumberView.setText(creditCard.getCardMask());
        } else {
            viewHolder.cardNumberView.setVisibility(View.GONE);
        }
        viewHolder.defaultRadio.setChecked(creditCard.isDefault());
        // The listener is replaced on each bind, so a recycled row acts on the card now at its
        // position rather than the one it showed before.
        viewHolder.defaultRadio.setOnClickListener(v -> setDefault(creditCard));
        return convertView;
    }

    private void setDefault(CreditCard creditCard) {
        // Compares by reference, so only the tapped object ends up true. For example, with A as
        // default and B tapped, A becomes false and B true.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setDefault(getItem(i) == creditCard);
        }
        UserInfoDB.getInstance(context).updateCreditCardDefault(creditCard.getLocalToken());
        creditCard.setAction(CreditCard.ACTION_DEFAULT);
        // CardFragment sends setCardDefault and redraws the list; the booking screen selects it.
        bus.post(creditCard);
    }

    private final class ViewHolder {
        TextView cardHolderView;
        TextView cardNumberView;
        ImageView cardImageView;
        RadioButton defaultRadio;
    }
}
