/*
 * Adapter that renders MenuItem rows, inflating the menu_item layout only for new rows and caching
 * each row's child views in a holder kept as the row's tag. Items come in through the inherited
 * ArrayAdapter methods, and getPositionById maps an item id back to its row index.
 */
package com.mivitra.mdispatch.client.core.menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.MenuItem;

public class MenuAdapter extends ArrayAdapter<MenuItem> {
    /**
     * Must be an Activity, since getView casts it to one to reach its layout inflater.
     */
    private Context context;

    private class ViewHolder {
        private TextView title;
        private TextView inboxCount;
        private ImageView icon;

    }

    public MenuAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default view.
        super(context, 0);
        this.context = context;
    }

    /**
     * Build the row view showing the icon and title of a menu item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A recycled row reuses the holder from its tag, which skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.menu_item, parent, false);

            holder.title = convertView.findViewById(R.id.tvTitleMenu);
            holder.inboxCount = convertView.findViewById(R.id.tvNumberInbox);
            holder.icon = convertView.findViewById(R.id.ivIconMenu);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = getItem(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());

        return convertView;
    }

    /**
     * Get position of menu item by specific id
     *
     * @param id Id of the menu item
     * @return Position of the menu item
     */
    public int getPositionById(int id) {
        // Linear scan that returns the first match, or -1 when no item has the id, as with an
        // empty adapter.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }
}
