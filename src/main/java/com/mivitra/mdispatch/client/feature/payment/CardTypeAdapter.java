/*
 * Spinner adapter over a fixed string array. Its drop-down rows are inflated from the layout id
 * passed in, and each string is written into that layout's spinnerTextCab view. The same id also
 * goes to ArrayAdapter, which builds the closed spinner view.
 */
package com.mivitra.mdispatch.client.feature.payment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.mdispatch.R;

public class CardTypeAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

    private Activity activity;
    private String[] items;

    private int layoutResId;

    public CardTypeAdapter(Activity context, int textViewResourceId,
                        String[] objects) {
        super(context, textViewResourceId, objects);
        this.activity = context;
        this.items = objects;
        this.layoutResId = textViewResourceId;
    }

    /**
     * A recycled row already carries its holder in the tag, so only new rows are inflated and
     * searched. position must lie within items.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(layoutResId, parent, false);
            holder.label = convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            String item = items[position];
            holder.label.setText(item);
        return convertView;
    }

    public class ViewHolder {
        TextView label;
    }
}
