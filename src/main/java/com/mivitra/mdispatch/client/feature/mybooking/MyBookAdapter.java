/*
 * Lists bookings with id, pickup time, pickup address and status text, reusing rows through a
 * ViewHolder kept in each row's tag. updateBook inserts, drops or re-places a single booking
 * according to its update status. The list form applies that to every listed booking whose status
 * changed.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.utils.DateUtils;

import java.util.List;

public class MyBookAdapter extends ArrayAdapter<Book> {

    private Context context;

    public MyBookAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.mybook_item, parent, false);

            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvTimeBook);
            viewHolder.pickUpView = (TextView) convertView.findViewById(R.id.tvPickUp);
            viewHolder.bookIdView = (TextView) convertView.findViewById(R.id.bookId);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.tvStatusBook);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Book item = getItem(position);
        viewHolder.bookIdView.setText(item.getBookId());
        // Formatted with the pickup address's timezone passed alongside the time.
        viewHolder.timeView.setText(DateUtils.formatDate(item.getPickUpTime(), item.getPickUp().getTimezone(), context));
        viewHolder.pickUpView.setText(item.getPickUp().getAddress());
        viewHolder.statusView.setText(item.getStatusString());
        return convertView;
    }

    // Update status -2 inserts a new book at the top, -1 only removes it, anything else re-inserts it in place
    public void updateBook(Book book) {
        // Position is read before removal so the booking can go back where it was. Status -2
        // inserts an unlisted booking at 0, but a listed one is removed and not put back. Status
        // -1 only removes it. Any other status replaces a listed booking at its old index and
        // ignores an unlisted one. Matching uses Book.equals.
        int position = getPosition(book);
        remove(book);
        if (book.getUpdateStatus() == Book.REMOVE_ADD) {
            if (position == -1) {
                insert(book, 0);
            }
        } else {
            if (book.getUpdateStatus() != Book.REMOVE) {
                if (position > -1)
                    insert(book, position);
            }
        }
    }

    public void updateBook(List<Book> listBook) {
        for (Book item : listBook) {
            // getCount is read on every pass because updateBook may remove and insert rows during
            // the scan.
            for (int i = 0; i < getCount(); i++) {
                Book oldItem = getItem(i);
                if (item.equals(oldItem)) {
                    if (item.getStatus() != oldItem.getStatus())
                        updateBook(item);
                }
            }
        }
    }

    private class ViewHolder {
        private TextView timeView;
        private TextView pickUpView;
        private TextView bookIdView;
        private TextView statusView;
    }
}
