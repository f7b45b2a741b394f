/*
 * Feeds the currency spinner so that each row, closed or dropped down, shows one currency's ISO
 * code from the list given to the constructor. Both view methods inflate the constructor's layout,
 * cache its text view in a holder kept in the row's tag, and read the currency at the row's
 * position.
 */
package com.mivitra.mdispatch.client.feature.report;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.DispatchInfo;

import java.util.List;

public class CurrencyAdapter extends ArrayAdapter<DispatchInfo.Currency> implements SpinnerAdapter {

    private Activity activity;
    /**
     * This is the same list handed to the superclass, so positions used here match the adapter's
     * items and getItem.
     */
    private List<DispatchInfo.Currency> currencies;
    private int layoutResId;

    /**
     * The Activity supplies the inflater, and the layout must contain a view with id
     * tvCurrencyIso.
     */
    public CurrencyAdapter(Activity context, int layoutResourceId, List<DispatchInfo.Currency> objects) {
        super(context, layoutResourceId, objects);
        this.activity = context;
        this.currencies = objects;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A null convertView means no row can be recycled, so one is inflated and its holder
        // stored in the tag; otherwise the tag already holds the holder and findViewById is
        // skipped.
        if (row == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder.isoText = row.findViewById(R.id.tvCurrencyIso);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        DispatchInfo.Currency currency = currencies.get(position);
        String iso = currency.getIso();
        holder.isoText.setText(iso);
        return row;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder.isoText = row.findViewById(R.id.tvCurrencyIso);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        DispatchInfo.Currency currency = currencies.get(position);
        String iso = currency.getIso();
        holder.isoText.setText(iso);
        return row;
    }

    /**
     * Caches the row's text view so recycled rows avoid a second lookup.
     */
    public class ViewHolder {
        TextView isoText;
    }
}
