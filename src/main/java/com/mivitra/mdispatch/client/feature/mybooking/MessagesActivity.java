/*
 * Runs the chat screen for one booking: it loads the booking and its stored messages from BookDB,
 * lists them through MessageAdapter and sends new text over the socket. It also keeps rows in step
 * with Message events from the Otto bus. A new message is added to the list and stored before it
 * goes to the socket. A row's retry button calls back into reSendMessage with the same message id.
 * The booking id arrives in the "book" extra and is saved under the same key when the activity is
 * recreated.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.model.book.Message;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.mivitra.mdispatch.library.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONObject;

public class MessagesActivity extends DispatchActivity {

    @Inject
    ActionBar actionBar;
    @Inject
    NotificationManager notificationManager;

    @BindView(R.id.edtContentMessage)
    EditText edtContentMessage;

    @BindView(R.id.btnSendMessage)
    ImageButton btnSendMessage;

    @BindView(R.id.lvMessage)
    ListView mListViewMessage;
    private Book book;

    private MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startServiceIfNotRunning();
        super.onCreate(savedInstanceState);
        String bookId;
        if (savedInstanceState != null) {
            Log.d(className, "savedInstanceState != null");
            bookId = savedInstanceState.getString("book");
        } else {
            bookId = getIntent().getStringExtra("book");
        }
        Log.d(className, "bookId : " + bookId);
        BookDB bookDB = BookDB.getInstance(this);
        // BookDB must hold a booking for this id, since book is used directly afterwards.
        book = bookDB.getBooking(bookId);
        loadMessages();


        actionBar.setTitle(book.getDriverFirstName());

        // Clears the notification for this booking; the booking id must parse as an int or
        // parseInt throws NumberFormatException.
        notificationManager.cancel("direct_tag", Integer.parseInt(book.getBookId()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.messages_activity;
    }

    /**
     * Builds a fresh adapter from the messages BookDB holds for the booking and attaches it to the
     * list, so mListViewMessage must already be bound. Any exception is only printed.
     */
    private void loadMessages() {

        try
        {

            messageAdapter = new MessageAdapter(this);
            BookDB bookDB = BookDB.getInstance(this);
            ArrayList<Message> messages = bookDB.getMessages(book.getBookId());

            if (messages != null) {
                messageAdapter.addAll(messages);

            }
            mListViewMessage.setAdapter(messageAdapter);
            messageAdapter.notifyDataSetChanged();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("book", book.getBookId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Called for each Message posted on the bus. For sent messages it copies only the new status
     * onto the row found by Message.equals, and unknown ones are ignored. Received messages are
     * appended only when their booking id matches this screen, with no duplicate check.
     */
    @Subscribe
    public void updateMessage(Message message) {
        Log.d(className, "updateMessage: " + message.getId() + "  - size:" + messageAdapter.getCount());

        if (message.isSender()) { // check message send
            if (messageAdapter.getPosition(message) != -1)
                messageAdapter.getItem(messageAdapter.getPosition(message)).setStatus(message.getStatus());
        } else {
            if (message.getBookId().equals(book.getBookId())) {
                messageAdapter.add(message);
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    @OnTextChanged(R.id.edtContentMessage)
    void onTextChanged(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            btnSendMessage.setImageResource(R.drawable.ic_action_un_send);
        } else {
            btnSendMessage.setImageResource(R.drawable.ic_action_send);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When no activity started this one for a result, the main activity is brought up
                // with startActivityClearTop before finishing.
                if (getCallingActivity() == null)
                    startActivityClearTop(QUpMainActivity.class);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (getCallingActivity() == null)
            startActivityClearTop(QUpMainActivity.class);
        finish();
    }

    /**
     * Blank input does nothing. The id joins the booking id and the current millis: booking 42 at
     * 1000 ms gives chat-42-1000, and reSendMessage reuses that id. The row starts with status 2,
     * so it shows neither icon until updateMessage sets another status.
     */
    @OnClick(R.id.btnSendMessage)
    synchronized void onSendClick(){
        String content = edtContentMessage.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            Date now = new Date();
            String time = DateUtils.formatDate(DateUtils.formatDatePickUpTime(now), this);
            String messageId = "chat-" + book.getBookId() + "-" + System.currentTimeMillis();
            Message message = new Message(messageId, true, content, time, 2);
            messageAdapter.add(message);
            messageAdapter.notifyDataSetChanged();
            Log.d(className, "onSendClick: " + message.getId());
            BookDB bookDB = BookDB.getInstance(this);
            // Stored under the booking id, the same key getMessages is queried with when the list
            // is built.
            bookDB.addMessageSend(message,book.getBookId());
            JSONObject jsonSend = ServiceUtils.getJSONSendMessage(book.getDriverUserId(), book.getFleetId(), book.getBookId(), book.getDriverPhone(), content, messageId);
            RequestEvent requestEvent = new RequestEvent(jsonSend, "chat", this);
            requestEvent.setMode(8);
            callSocket(requestEvent);
            // Clearing the input after sending also switches the button back to the un-send icon
            // through onTextChanged.
            edtContentMessage.getText().clear();
        }
    }

    /**
     * Sends the message again with its original id and text. Its status and row are not changed
     * here, and any exception is only printed.
     */
    public void reSendMessage(Message message) {
        try {

            JSONObject jsonSend = ServiceUtils.getJSONSendMessage(book.getDriverUserId(), book.getFleetId(), book.getBookId(), book.getDriverPhone(), message.getMessage(),message.getId());
            RequestEvent requestEvent = new RequestEvent(jsonSend, "chat", this);
            requestEvent.setMode(8);
            callSocket(requestEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketResponse(String eventName, Object data) {
        super.onSocketResponse(eventName, data);
    }
}
