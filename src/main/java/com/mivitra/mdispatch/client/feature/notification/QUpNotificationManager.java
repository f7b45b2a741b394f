/*
 * Turns booking changes into bus events and status-bar notifications. pushNotificationBook and
 * pushNotificationReceipt first post UpdateBookEvent (and, for receipts, UpdateReceiptEvent) so
 * open screens can update. Each push method then builds an intent for the screen to open and hands
 * it to showNotification. showNotification clears the app's earlier notifications and posts one
 * under the tag direct_tag, with the booking id as its notification id. getContext prefers the
 * current DispatchActivity and falls back to the context given at construction.
 */
package com.mivitra.mdispatch.client.feature.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.event.FragmentEvent;
import com.mivitra.mdispatch.client.core.event.UpdateBookEvent;
import com.mivitra.mdispatch.client.core.event.UpdateReceiptEvent;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.feature.mybooking.MessagesActivity;
import com.mivitra.mdispatch.client.feature.mybooking.MyBookDetailsActivity;
import com.mivitra.lib.library.util.DeviceUtils;
import com.mivitra.mdispatch.library.util.Log;
import com.squareup.otto.Bus;

public class QUpNotificationManager
{
    public static final String TAG = "direct_tag";
    public final static String IS_FROM_NOTIFICATION = "is_from_notification";
    private Bus bus;
    private NotificationManager notificationManager;
    private Context context;

    public static Intent currentIntent = null;

    public QUpNotificationManager(Context ctx, NotificationManager mManager, Bus mBus)
    {
        bus = mBus;
        notificationManager = mManager;
        context = ctx;
    }

    public Context getContext()
    {
        // An activity context, when one exists, is used for intents and strings; the stored
        // context covers calls made while no DispatchActivity instance is set.
        Context ctx = DispatchActivity.getInstance();
        if(ctx != null)
        {
            return ctx;
        }
        else
        {
            return context;
        }
    }

    /**
     * Push new book to mybooking screen and show notification on notification bar
     *
     * @param book as book
     * @param message as string
     */
    public void pushNotificationBook(Book book, String message)
    {
        Intent intent = new Intent();
        bus.post(new UpdateBookEvent(book));
        intent.setClass(getContext(), MyBookDetailsActivity.class);
        intent.putExtra("book", book.getBookId());
        // The booking id must parse as a decimal int, such as "1234". Otherwise parseInt throws
        // NumberFormatException after the event has already been posted, and no notification is
        // shown.
        showNotification(Integer.parseInt(book.getBookId()), message, intent);
    }

    public void updateBook(Book book)
    {
        bus.post(new UpdateBookEvent(book));
    }

    public void pushNotificationReceipt(String bookId, String message)
    {
        Book book = new Book();
        book.setBookId(bookId);
        // Update status -1 is the same marker NotificationService posts for a removed booking; the
        // receipt event carries the message and is marked with action 1.
        book.setUpdateStatus(-1);
        bus.post(new UpdateBookEvent(book));
        UpdateReceiptEvent urEvent = new UpdateReceiptEvent(bookId, message);
        urEvent.setAction(1);
        bus.post(urEvent);

        FragmentEvent fEvent = new FragmentEvent(2);

        // FLAG_ACTIVITY_CLEAR_TOP brings an existing QUpMainActivity forward and closes the
        // activities above it; the FragmentEvent travels as the "event" extra.
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", fEvent);
        showNotification(Integer.parseInt(bookId), message, intent);
    }

    public void pushNotificationMessage(String bookId, String message)
    {
        // The notification is skipped only when the current activity is MessagesActivity and the
        // app is visible; with the messages screen open but the app in the background, it is still
        // shown.
        if (!(getContext() instanceof MessagesActivity) || !DeviceUtils.isAppVisible(getContext())) {
            Intent intent = new Intent(getContext(), MessagesActivity.class);
            intent.putExtra("book", bookId);
            showNotification(Integer.parseInt(bookId), message, intent);
        }
    }

    /**
     * Show notification on Notification Bar
     *
     * @param message as string
     * @param intent as intent
     * @param bookIdToBeMerged as integer
     */

    private void showNotification(int bookIdToBeMerged, String message, Intent intent)
    {
        intent.putExtra(IS_FROM_NOTIFICATION, true);
        // Every notification uses request code 0, so FLAG_CANCEL_CURRENT replaces an earlier
        // pending intent for the same target activity, and the tapped notification carries the
        // newest intent's extras.
        PendingIntent pi = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(getContext().getString(R.string.app_name));
        bigStyle.bigText(message);
        String channelId = "channel_01";
        NotificationCompat.Builder mBuilder;

        // The vibration pattern alternates wait and vibrate times in milliseconds, starting with a
        // 1000 ms pause; the light blinks red for 3000 ms on and 3000 ms off.
        mBuilder = new NotificationCompat.Builder(getContext(), channelId)
                .setTicker(message)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setSound(defaultSound)
                .setStyle(bigStyle)
                .setContentIntent(pi);
        // cancelAll removes every notification this app has shown, so at most one from this
        // manager stays in the bar; reusing the booking id alone would replace only that booking's
        // notification.
        notificationManager.cancelAll();
        notificationManager.notify(TAG, bookIdToBeMerged, mBuilder.build());
        Log.d("direct_tag notification", String.valueOf(bookIdToBeMerged));
    }
}
