/*
 * Handles push messages from Firebase Cloud Messaging. onMessageReceived drops a message unless
 * UserInfoDB holds user data. Otherwise it injects notificationManager and bus once from the
 * application graph extended with NotificationServiceModel, then passes the "data" and "action"
 * entries to handleMessage. handleMessage parses the data as JSON and hands each known action to
 * HandleServerAction with the injected notification manager. For "removeBooking" it instead
 * deletes the booking locally and posts update events on the bus.
 */
package com.mivitra.mdispatch.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.mdispatch.client.core.app.ActivityModule;
import com.mivitra.mdispatch.client.core.app.DispatchApplication;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.UpdateBookEvent;
import com.mivitra.mdispatch.client.core.event.UpdateReceiptEvent;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.service.HandleServerAction;
import com.mivitra.mdispatch.library.util.Log;
import com.squareup.otto.Bus;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Firebase messages from the server and, when user data is present, passes each action
 * to {@link HandleServerAction} or posts the matching events on the {@link Bus}.
 */
public class NotificationService extends FirebaseMessagingService
{
    private static final String TAG = "GcmIntentService";
    @Inject QUpNotificationManager notificationManager;
    @Inject Bus bus;
    /**
     * Guards injection so the graph is extended and this service injected once per instance, on
     * the first message that has user data.
     */
    private boolean injected;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, TAG);

        boolean haveUserData = UserInfoDB.getInstance(this).isHaveUserData();
        if (haveUserData)
        {
            Log.i(TAG, "onHandleIntent haveUserData");
            // Injection must come before handleMessage, which uses notificationManager and bus.
            if (!injected) {
                ((DispatchApplication) getApplicationContext())
                        .getAppGraph()
                        .plus(createGraphModule())
                        .inject(this);
                injected = true;
            }
            Map<String,String> data = remoteMessage.getData();
            String message = data.get("data");
            String action = data.get("action");
            handleMessage(message, action);
        }
    }

    private void handleMessage(String message, String action)
    {
        try
        {
            Log.d(TAG, "data: " + action +  " - " + message);
            // A message without an action is ignored, as unknown actions are.
            if (action == null)
                return;
            // The data is parsed before the action is matched, so malformed JSON goes to the
            // JSONException catch even for an action that no case handles.
            JSONObject json = new JSONObject(message);
            switch (action)
            {
                case "accept":
                    // "accept" always passes 0 as the alert value, while "confirmed" passes the
                    // paxAppAlert field cast from double to int (2.0 gives 2) to the same handler.
                    HandleServerAction.onAcceptJob(json, 0, this, notificationManager);
                    break;
                case "cancel":
                    HandleServerAction.onCancelJob(json, this, notificationManager);
                    break;
                case "arrive":
                    HandleServerAction.onArrived(json, this, notificationManager);
                    break;
                case "noShow":
                    HandleServerAction.onNoShowJob(json, this, notificationManager);
                    break;
                case "noDriver":
                    HandleServerAction.onNoDriver(json, this, notificationManager);
                    break;
                case "editBooking":
                    HandleServerAction.onEditBookCC(json, this, notificationManager);
                    break;
                case "confirmed":
                    HandleServerAction.onAcceptJob(json, (int)json.getDouble("paxAppAlert"), this, notificationManager);
                    break;
                case "startedTrip":
                    HandleServerAction.onStartTrips(json, this, notificationManager);
                    break;
                case "removeBooking":
                {
                    // A missing bookId throws JSONException, which is caught below, so nothing is
                    // deleted or posted.
                    String bookId = json.getString("bookId");
                    BookDB.getInstance(this).deleteBooking(bookId);
                    Book book = new Book();
                    book.setBookId(bookId);
                    // Update status -1 is the same value QUpNotificationManager posts for a
                    // receipt; the booking list receives the event through onUpdateBook.
                    book.setUpdateStatus(-1);
                    bus.post(new UpdateBookEvent(book));
                    bus.post(new UpdateReceiptEvent(bookId));
                    break;
                }
            }
        }
        catch (JSONException e)
        {
            // Any JSON error ends handling of this message after printing the stack trace; nothing
            // is retried.
            e.printStackTrace();
        }
    }

    /**
     * Create the module that adds this service to the object graph.
     *
     * @return graph module
     */
    private Object createGraphModule()
    {
        return new NotificationServiceModel();
    }

    /**
     * Declares a module that adds to the graph built with ActivityModule and injects only
     * NotificationService; it provides nothing itself, so the injected fields come from the parent
     * graph.
     */
    @dagger.Module(addsTo = ActivityModule.class, injects =
            NotificationService.class)
    public static class NotificationServiceModel
    {

    }

}
