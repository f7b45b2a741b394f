/*
 * Shows a booking's chat as a list with two row layouts: sent messages get a bubble with time, a
 * sent icon and a retry button, and received ones get only text and time. getItemViewType tells
 * the list which layout each position needs. The list therefore hands getView only a recycled row
 * of the matching kind, and the ViewHolder stored in that row's tag fits it. Tapping retry hides
 * the button and passes the row's Message to the hosting MessagesActivity to send again.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.book.Message;

public class MessageAdapter extends ArrayAdapter<Message> {

    /**
     * Must be an Activity, since getView casts it to inflate rows; ReSendClickListener further
     * requires it to be a MessagesActivity.
     */
    private Context context;

    public MessageAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Message item = getItem(position);
        // Sender rows use type 0 and received rows type 1, which matches the count of 2 above.
        return item.isSender() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        final Message message = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater;
            viewHolder = new ViewHolder();
            if (message.isSender()) {
                inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.message_item_send, parent, false);
                viewHolder.retryView = (ImageView) convertView.findViewById(R.id.imRetry);
                viewHolder.messageView = (TextView) convertView.findViewById(R.id.tvMessageSend);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvTimeSend);
                viewHolder.sentView = (ImageView) convertView.findViewById(R.id.iv_mess_sent);
                viewHolder.retryView.setTag(message);
                viewHolder.retryView.setOnClickListener(new ReSendClickListener());
            } else {
                inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.message_item_receiver, parent, false);
                viewHolder.messageView = (TextView) convertView.findViewById(R.id.tvMessageReceiver);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvTimeReceiver);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Only sent rows have a retry view, so this is how a recycled sent row is recognised.
            // Its tag is reset because the row may now show a different message than when it was
            // inflated.
            if (viewHolder.retryView != null) {
                viewHolder.retryView.setTag(message);
                viewHolder.retryView.setOnClickListener(new ReSendClickListener());
            }
        }

        viewHolder.timeView.setText(message.getTime());
        viewHolder.messageView.setText(message.getMessage());

        // Status 1 shows the sent icon, status 2 hides both icons, any other status shows the retry button
        if (viewHolder.sentView != null) {
            if (message.getStatus() == 1) {
                viewHolder.retryView.setVisibility(View.GONE);
                viewHolder.sentView.setVisibility(View.VISIBLE);
            } else if (message.getStatus() == 2){
                viewHolder.retryView.setVisibility(View.GONE);
                viewHolder.sentView.setVisibility(View.GONE);
            }else {
                viewHolder.sentView.setVisibility(View.GONE);
                viewHolder.retryView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class ReSendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hiding the button at once keeps it from being pressed again; a later getView shows
            // it again if the status is still neither 1 nor 2.
            v.setVisibility(View.GONE);
            ((MessagesActivity) context).reSendMessage((Message) v.getTag());
        }
    }

    private class ViewHolder {
        TextView messageView;
        TextView timeView;
        ImageView retryView;
        ImageView sentView;
    }
}
