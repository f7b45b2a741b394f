/*
 * Backs the queue ListView with a driver list that a text filter can narrow. drivers is the list
 * currently shown, and getItem, getCount and getView read it. allDrivers is a full snapshot taken
 * the first time filtering runs after the list was cleared. After that, remove and insert update
 * both lists, so clearing the filter restores the right set. Mutations and snapshots are guarded
 * by lock, because ArraysFilter.performFiltering runs off the UI thread while mutations happen on
 * it.
 */
package com.mivitra.mdispatch.client.feature.queue;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.Driver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QueueListAdapter extends ArrayAdapter<Driver>{

    private final Object lock = new Object();
    private ArraysFilter filter;
    /**
     * Rows currently displayed; publishResults replaces this whole list with the filtered list.
     */
    private List<Driver> drivers;
    /**
     * Null until the first filter pass after a clear; from then on it holds every driver
     * regardless of the filter text.
     */
    private ArrayList<Driver> allDrivers;
    private Context context;

    QueueListAdapter(Context context) {
        // Passing 0 and no items leaves ArrayAdapter's own storage empty, which is why item access
        // and count are overridden to use drivers.
        super(context, 0);
        this.drivers = new ArrayList<>();
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and its four TextViews are cached in a tag; recycled views reuse
        // that holder and skip findViewById. The cast requires context to be an Activity.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.queue_list_item, parent, false);
            viewHolder.time = convertView.findViewById(R.id.tvTime);
            viewHolder.vehicleType = convertView.findViewById(R.id.tvVehicleType);
            viewHolder.name = convertView.findViewById(R.id.tvName);
            viewHolder.number = convertView.findViewById(R.id.tvNumber);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Driver driver = getItem(position);
        // Shows a 1-based rank: position 0 displays "1".
        viewHolder.number.setText(String.valueOf(position + 1));
        assert driver != null;
        viewHolder.name.setText(driver.getName());
        viewHolder.vehicleType.setText(driver.getVehicleType());
        viewHolder.time.setText(driver.getTime());

        return convertView;
    }

    @Override
    public Driver getItem(int position) {
        return drivers.get(position);
    }

    @Override
    public int getPosition(Driver item) {
        return drivers.indexOf(item);
    }

    @Override
    public void addAll(@NonNull Collection<? extends Driver> collection) {
        synchronized (lock) {
            if (drivers == null) {
                drivers = new ArrayList<>(collection);
            } else {
                drivers.addAll(collection);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        synchronized (lock) {
            drivers.clear();
            allDrivers = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drivers.size();
    }

    @Override
    public void remove(Driver object) {
        synchronized (lock) {
            // Removing from the snapshot too keeps a driver deleted during filtering from
            // reappearing once the filter text is cleared.
            if (allDrivers != null) {
                allDrivers.remove(object);
            }
            drivers.remove(object);
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Created lazily and reused, so one filter instance serves every query.
        if (filter == null) {
            filter = new ArraysFilter();
        }
        return filter;
    }

    @Override
    public void insert(Driver driver, int position) {
        synchronized (lock) {
            if (allDrivers != null) {
                allDrivers.add(position, driver);
            }
            drivers.add(position, driver);
        }

    }

    private class ViewHolder {

        private TextView time;
        private TextView vehicleType;
        private TextView name;
        private TextView number;

    }

    /**
     * A driver matches when Driver.contains accepts the lowercased query text.
     */
    public class ArraysFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            final FilterResults results = new FilterResults();

            // Takes the full snapshot on first use, before any filtered list has replaced drivers.
            if (allDrivers == null) {
                synchronized (lock) {
                    allDrivers = new ArrayList<>(drivers);
                }
            }

            // Null or empty text returns a copy of the whole snapshot, undoing any earlier
            // narrowing.
            if (prefix == null || prefix.length() == 0) {
                final ArrayList<Driver> list;
                synchronized (lock) {
                    list = new ArrayList<>(allDrivers);
                }
                results.values = list;
                results.count = list.size();
            } else {
                final String prefixString = prefix.toString().toLowerCase();

                final ArrayList<Driver> values;
                // Copying under the lock lets the matching loop run without holding it.
                synchronized (lock) {
                    values = new ArrayList<>(allDrivers);
                }

                final ArrayList<Driver> newValues = new ArrayList<>();

                for (Driver value : values) {
                    if (value.contains(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * Runs on the UI thread with the list built by performFiltering. From here on drivers is
         * that list, so later addAll changes it but not allDrivers.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            drivers = (ArrayList<Driver>) results.values;
            notifyDataSetChanged();
        }
    }
}
