/*
 * Spinner adapter for strings that starts empty; entries come through ArrayAdapter's own add
 * methods. The closed view and each drop-down row are built the same way. item_spinner_cab is
 * inflated once per row, its label is cached in a ViewHolder kept in the view tag, and the string
 * at that position is written into it.
 */
package com.mivitra.mdispatch.client.feature.payment;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.mdispatch.R;

class CountryCardAdapter extends ArrayAdapter<String> {

	private final Context context;

	CountryCardAdapter (@NonNull Context context) {
		// Resource 0 is passed because both view methods are overridden and inflate their own
		// layout.
		super(context, 0);
		this.context = context;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// context must be an Activity, since the inflater is taken from it.
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.item_spinner_cab, parent, false);
			holder = new ViewHolder();
			holder.label = view.findViewById(R.id.spinnerTextCab);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Reads from ArrayAdapter's own list, which holds whatever was added to this adapter.
		String item = getItem(position);
		holder.label.setText(item);
		return view;
	}

	@Override
	public View getDropDownView(int position, @Nullable View view, @NonNull ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.item_spinner_cab, parent, false);
			holder = new ViewHolder();
			holder.label = view.findViewById(R.id.spinnerTextCab);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String item = getItem(position);
		holder.label.setText(item);
		return view;
	}

	private class ViewHolder {
		TextView label;
	}
}
