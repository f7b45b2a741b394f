/*
 * List adapter that draws each CreditCard as a row with a brand icon, a holder label, an optional
 * masked number and a radio button. The adapter keeps one selected position: getView checks the
 * radio only on that row, and setSelectedIndex moves it and redraws the list.
 */
package com.mivitra.mdispatch.client.feature.trip;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.CreditCard;

import java.util.Locale;

public class SelectionCardAdapter extends ArrayAdapter<CreditCard> {

    private Context context;
    /**
     * Starts at 0, so the first row is checked until setSelectedIndex is called; nothing here
     * bounds it to the item count.
     */
    private int selectedIndex = 0;

    public SelectionCardAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row caches its child views in a ViewHolder tag, and a reused
        // row reads them back instead of searching again.
        if (convertView == null) {
            // inflate the layout
            viewHolder = new ViewHolder();
            // Casts the context to Activity, so the adapter must be built with an Activity, not an
            // application context.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.card_selection_item, parent, false);
            viewHolder.defaultRadio = (RadioButton) convertView.findViewById(R.id.cbDefault);
            viewHolder.cardHolderView = (TextView) convertView.findViewById(R.id.tvCardHolder);
            viewHolder.cardNumberView = (TextView) convertView.findViewById(R.id.tvCardNumber);
            viewHolder.cardImageView = (ImageView) convertView.findViewById(R.id.imCardImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CreditCard creditCard = getItem(position);
        // Lowercased with a fixed locale so matching does not depend on the device language; for
        // example "MasterCard" becomes "mastercard" and picks that icon, while any unlisted type
        // keeps the visa icon.
        String cardType = creditCard.getCardType().toLowerCase(Locale.US);
        int cardIcon = R.drawable.ic_visa;
        switch(cardType) {
            case "mastercard":
                cardIcon = R.drawable.ic_mastercard;
                break;
            case "american express":
                cardIcon = R.drawable.ic_amex;
                break;
            case "discover":
                cardIcon = R.drawable.ic_discover;
                break;
            case "visa":
                cardIcon = R.drawable.ic_visa;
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
        Drawable iconCredit = context.getResources().getDrawable(cardIcon);
        // The cash check comes before the PERSONAL check, so a cash entry always shows the cash
        // label.
        if (cardType.equals("cash")) {
            viewHolder.cardHolderView.setText(R.string.text_cash);
        } else if (creditCard.getType() == CreditCard.PERSONAL) {
            viewHolder.cardHolderView.setText(R.string.dispatcher_card);
        } else {
            viewHolder.cardHolderView.setText(creditCard.getCardHolder());
        }
        viewHolder.cardImageView.setImageDrawable(iconCredit);
        // An empty or null mask hides the number line; the explicit VISIBLE resets a recycled row
        // that was hidden.
        if (!TextUtils.isEmpty(creditCard.getCardMask())) {
            viewHolder.cardNumberView.setVisibility(View.VISIBLE);
            viewHolder.cardNumberView.setText(creditCard.getCardMask());
        } else {
            viewHolder.cardNumberView.setVisibility(View.GONE);
        }
        // Both branches set the radio, since a recycled row may still carry its old check state.
        if (this.selectedIndex == position) {
            viewHolder.defaultRadio.setChecked(true);
        } else {
            viewHolder.defaultRadio.setChecked(false);
        }

        return convertView;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    private final class ViewHolder {
        TextView cardHolderView;
        TextView cardNumberView;
        ImageView cardImageView;
        RadioButton defaultRadio;
    }
}
