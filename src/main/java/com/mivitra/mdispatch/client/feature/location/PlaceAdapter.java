/*
 * Fills each row of a list with a place suggestion's description, using a holder stored in the
 * row's tag so recycled rows skip the view lookup. Items are added by the caller through
 * ArrayAdapter's own methods.
 */
package com.mivitra.mdispatch.client.feature.location;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.mdispatch.R;

public class PlaceAdapter extends ArrayAdapter<PlaceAutocomplete> {
    private Context context;

    public PlaceAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        if(rowView == null){
            // Inflating the layout for a list row
            viewHolder = new ViewHolder();
            // The constructor's context must be an Activity because its inflater is used here; any
            // other Context throws ClassCastException.
            LayoutInflater vi = ((Activity)context).getLayoutInflater();
            rowView = vi.inflate(R.layout.search_location_item, parent, false);
            viewHolder.locationName = (TextView) rowView.findViewById(R.id.tvNameLocation);
            rowView.setTag(viewHolder);
        }
        else
        {
            // Recycled rows already carry their holder as the tag, so findViewById runs only once
            // per row view.
            viewHolder = (ViewHolder)rowView.getTag();
        }
        PlaceAutocomplete place = getItem(position);
        assert place != null;
        viewHolder.locationName.setText(place.getDescription());

        return rowView;
    }

    private class ViewHolder {
        TextView locationName;
    }
}
