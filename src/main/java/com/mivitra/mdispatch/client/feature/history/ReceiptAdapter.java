/*
 * Renders each Receipt as a list row showing its completion time, a status label and its booking
 * id. getView inflates item_receipt only when no row can be recycled, and it caches the three text
 * views in a ViewHolder stored as the row's tag, so reused rows skip the lookups. getPaidByResId
 * turns the receipt's paidBy text into a localized string resource.
 */
package com.mivitra.mdispatch.client.feature.history;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.Receipt;
import com.mivitra.mdispatch.client.core.utils.DateUtils;

import java.util.ArrayList;

public class ReceiptAdapter extends ArrayAdapter<Receipt> {
    /**
     * Used to reach the layout inflater and passed to DateUtils; getView casts it to Activity, so
     * the adapter must be built with an Activity.
     */
    private Context context;

    public ReceiptAdapter(Context context, ArrayList<Receipt> receipts) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row view.
        super(context, 0, receipts);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag
        View view;
        // A null convertView means there is no row to recycle; otherwise its tag already holds the
        // ViewHolder made when it was first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // No view to reuse, so inflate a new one
            view = inflater.inflate(R.layout.item_receipt, parent, false);
            viewHolder.completeTimeView = view.findViewById(R.id.tvCompleteTime);
            viewHolder.statusView = view.findViewById(R.id.tvStatus);
            viewHolder.bookIdView = view.findViewById(R.id.tvBookId);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Get the data item for this position
        Receipt receipt = getItem(position);

        // Populate the data into the template view using the data object
        viewHolder.completeTimeView.setText(DateUtils.formatDate(receipt.getCompletedTime(), receipt.getTimeZoneDestination(), context));
        // paidBy carries both payment types and cancellation reasons, e.g. "Cash" maps to
        // completed_cash and "No show" to noshow.
        viewHolder.statusView.setText(getPaidByResId(receipt.getPaidBy()));
        viewHolder.bookIdView.setText(receipt.getBookId());

        // Return the completed view to render on screen
        return view;
    }

    /**
     * Matches the exact, case-sensitive text. Any unlisted value, such as "cash" in lower case,
     * falls back to completed_cash, the same label as "Cash".
     */
    private int getPaidByResId(String paidBy) {
        int resId;
        switch (paidBy) {
            case "Cash":
                resId = R.string.completed_cash;
                break;
            case "Credit":
                resId = R.string.completed_card;
                break;
            // Both card types share one label.
            case "mDispatcher card":
            case "Partner card":
                resId = R.string.completed_mdispatcher_card;
                break;
            case "Fleet card":
                resId = R.string.completed_fleet_card;
                break;
            case "Direct invoicing":
                resId = R.string.completed_direct;
                break;
            case "Corporate card":
                resId = R.string.completed_corporate;
                break;
            case "QR Code":
                resId = R.string.completed_qr_code;
                break;
            case "No show":
                resId = R.string.noshow;
                break;
            case "Incident":
                resId = R.string.incident;
                break;
            case "Canceled by driver":
                resId = R.string.canceled_by_driver;
                break;
            case "Canceled by passenger":
                resId = R.string.canceled_by_passenger;
                break;
            case "Canceled by dispatch":
                resId = R.string.cancel_by_dispatch;
                break;
            case "Canceled by CC":
                resId = R.string.cancel_by_cc;
                break;
            case "Canceled by partner":
                resId = R.string.canceled_by_partner;
                break;
            case "Canceled by mDispatcher":
                resId = R.string.canceled_by_mDispatcher;
                break;
            case "Canceled by timeout":
                resId = R.string.cancel_by_timeout;
                break;
            case "Canceled by Corporate Admin":
                resId = R.string.corp_cancel;
                break;
            case "Canceled by Web Booking":
                resId = R.string.cancel_wb;
                break;
            default:
                resId = R.string.completed_cash;
                break;
        }
        return resId;
    }

    // View lookup cache
    private class ViewHolder {
        /**
         * Filled once per inflated row and reused whenever that row is recycled.
         */
        private TextView completeTimeView;
        private TextView statusView;
        private TextView bookIdView;
    }
}
