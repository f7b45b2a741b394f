package com.mivitra.mdispatch.client.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;
import com.mivitra.lib.library.BusProvider;
import com.mivitra.lib.library.QUpSocket;
import com.mivitra.mapprovider.map.LocationProvider;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.CancelResponseEvent;
import com.mivitra.mdispatch.client.core.event.UpdateLocationEvent;
import com.mivitra.mdispatch.client.core.interf.QUpListener;
import com.mivitra.mdispatch.client.core.model.UserInfo;
import com.mivitra.mdispatch.client.core.model.book.Message;
import com.mivitra.mdispatch.client.core.network.response.SignInResponse;
import com.mivitra.mdispatch.client.core.service.event.SocketEvent;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.mivitra.mdispatch.library.util.Log;
import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.socket.client.IO;
import io.socket.emitter.Emitter;
import kotlin.Unit;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started-and-bound service that holds the socket to DeviceDB's dispatch server and the device
 * location. Replies reach listeners on the main thread; pushes and connection changes go on the
 * bus. The extra "startByUser" signs the stored user in and hands the reply to the screen shown.
 */
public class QUpService extends Service {
    public static final String LOGIN = "authorise";
    private static final String TAG = "QUpService";
    private static Bus bus;

    public class LocalService extends Binder {
        public QUpService getService() {
            return QUpService.this;
        }
    }

    private final IBinder binder = new LocalService();
    private final DispatchSocket socket = new DispatchSocket();
    private final Set<String> waitingChats = Collections.synchronizedSet(new HashSet<>());
    private LocationProvider locationProvider;
    private JSONObject loginData;
    private QUpListener loginListener;

    /**
     * The app's one bus, which AppModule provides too, so screens get what the service posts.
     */
    public static synchronized Bus getBus() {
        if (bus == null) {
            bus = new BusProvider();
        }
        return bus;
    }

    /**
     * Removes the signed-in user, its cards and its bookings.
     */
    public static void clearAllUserInfo(Context context) {
        UserInfoDB.getInstance(context).clear();
        BookDB.getInstance(context).clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationProvider = new LocationProvider(this, DeviceDB.getInstance(this).isSwitchMap());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean byUser = intent != null && intent.getBooleanExtra("startByUser", false);
        if (byUser || intent != null && !socket.connected()) {
            UserInfo user = UserInfoDB.getInstance(this).getPassengerInfo();
            QUpListener listener = byUser ? currentScreen() : null;
            if (user != null) {
                connect(ServiceUtils.getJSONAuthorise(user, this), listener, false);
            } else if (listener != null) {
                // Nobody is signed in on this device: the screen goes to the fleet code or sign-in.
                deliver(listener, LOGIN, reply(2));
            }
        }
        return START_STICKY;
    }

    /** The screen that gets the reply of a sign-in the service starts itself. */
    private QUpListener currentScreen() {
        return DispatchActivity.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        socket.cancelTimer(null);
        socket.disconnect();
        locationProvider.stop();
        super.onDestroy();
    }

    /**
     * Signs in with the authorise payload; the reply goes to the listener. The sign-in is sent
     * again after each reconnection, its code posted as SocketEvent "reconnect".
     *
     * @param renew open a new connection even when one is open
     */
    public void connect(Object data, QUpListener listener, boolean renew) {
        loginData = (JSONObject) data;
        loginListener = listener;
        if (renew || !socket.connected()) {
            open();
        } else {
            login(listener);
        }
    }

    public void disconnect() {
        socket.disconnect();
    }

    /**
     * A request sent before sign-in (registration, verification, password reset).
     */
    public void registration(Object data, String action, QUpListener listener) {
        if (!socket.connected() && !socket.isConnecting()) {
            open();
        }
        callSocket(data, action, listener);
    }

    /**
     * The reply goes to the listener; no reply in time calls onRequestNetworkError.
     */
    public void callSocket(Object data, String action, QUpListener listener) {
        request(socket.emit(action, data), action, listener);
    }

    /**
     * As callSocket, but no reply in time is silent.
     */
    public void callSocketWithoutError(Object data, String action, QUpListener listener) {
        request(socket.emitWOE(action, data), action, listener);
    }

    /**
     * Sends without waiting for a reply; the service's own handlers take what the server answers.
     */
    public void callSocketWithoutOn(Object data, String action, QUpListener listener) {
        socket.emitWOO(action, data).subscribe(reply -> { }, error -> { });
    }

    /**
     * The chat message with this id is pending until the server acknowledges it.
     */
    public void saveWaitingAckForChat(String chatId) {
        waitingChats.add(chatId);
    }

    /**
     * Signs out on the server; the user is removed and "logout" goes to the listener.
     */
    public void logOut(QUpListener listener) {
        socket.emit("logout", new JSONObject()).observeOn(AndroidSchedulers.mainThread()).subscribe(reply -> {
            loginData = null;
            clearAllUserInfo(this);
            socket.disconnect();
            deliver(listener, "logout", reply);
        }, error -> listener.onRequestNetworkError());
    }

    /**
     * Asks for a map token for the phone's user; the reply is stored as DeviceDB's map token.
     */
    public void getToken(String phone, String countryISO) {
        JSONObject data = ServiceUtils.getTokenMap(UserInfoDB.getInstance(this).getDeviceToken());
        try {
            data.put(ServiceUtils.PARAM_PHONE, phone);
            data.put(ServiceUtils.PARAM_COUNTRY, countryISO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callSocketWithoutOn(data, "getTokenMapProvider", null);
    }

    public void startLocationUpdates() {
        locationProvider.startLocationUpdates();
    }

    public void getLastLocation(Consumer<Location> consumer) {
        locationProvider.getLastLocation(location -> {
            try {
                consumer.accept(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Unit.INSTANCE;
        });
    }

    private void request(Observable<Object> observable, String action, QUpListener listener) {
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(
                reply -> deliver(listener, action, reply),
                error -> {
                    if (listener != null) listener.onRequestNetworkError();
                });
    }

    private void deliver(QUpListener listener, String action, Object reply) {
        if (listener != null) {
            listener.onSocketResponse(action, reply);
        }
    }

    private static JSONObject reply(int returnCode) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("returnCode", returnCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }

    private void open() {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        socket.connect(DeviceDB.getInstance(this).getDispatchServer(), new Gson(), options);
        socket.on("driverLocation", this::onDriverLocation)
                .on("chat", this::onChatAck)
                .on("chatMessage", this::onChatMessage)
                .on("cancel", args -> getBus().post(new CancelResponseEvent(args[0])))
                .on("getTokenMapProvider", this::onMapToken)
                .on("duplicatedAccount", args -> getBus().post(new SocketEvent("duplicatedAccount", message(args))))
                .on("serverMsg", args -> getBus().post(new SocketEvent("serverMsg", message(args))))
                .on("doAnything", args -> getBus().post(new SocketEvent("doAnything", message(args))));
    }

    /**
     * Sends the stored sign-in; without a listener the reply code is posted as "reconnect".
     */
    private void login(QUpListener listener) {
        if (loginData == null) {
            return;
        }
        JSONObject data = loginData;
        socket.emit(LOGIN, data).observeOn(AndroidSchedulers.mainThread()).subscribe(reply -> {
            JSONObject json = (JSONObject) reply;
            if (json.optInt("returnCode") == 1) {
                saveUser(SignInResponse.get(json).getInfo(), data);
            }
            if (listener != null) {
                listener.onSocketResponse(LOGIN, reply);
            } else {
                getBus().post(new SocketEvent("reconnect", json.optInt("returnCode")));
            }
        }, error -> {
            if (listener != null) listener.onRequestNetworkError();
        });
    }

    /**
     * Stores the signed-in user with the password and device token it signed in with, and posts
     * its dispatch settings.
     */
    private void saveUser(UserInfo user, JSONObject data) {
        user.setPassword(data.optString(ServiceUtils.PARAM_PASSWORD, null));
        if (user.getDeviceToken() == null) {
            user.setDeviceToken(data.optString(ServiceUtils.PARAM_DEVICE_TOKEN, null));
        }
        UserInfoDB.getInstance(this).addPassengerInfo(user);
        getBus().post(user.getDispatcherInfo());
    }

    private void onDriverLocation(Object... args) {
        JSONObject json = (JSONObject) args[0];
        UpdateLocationEvent event = new UpdateLocationEvent();
        event.setUserId(json.optString("userId"));
        event.setLat(json.optDouble("lat"));
        event.setLon(json.optDouble("lon"));
        getBus().post(event);
    }

    /**
     * The server's answer to a chat message: status 1 delivered, other failed.
     */
    private void onChatAck(Object... args) {
        JSONObject json = (JSONObject) args[0];
        String id = json.optString("id");
        if (waitingChats.remove(id)) {
            int status = json.optInt("status");
            Message message = BookDB.getInstance(this).updateMessageStatus(id, status);
            getBus().post(message != null ? message : new Message(id, true, null, null, status));
        }
    }

    private void onChatMessage(Object... args) {
        JSONObject json = (JSONObject) args[0];
        Message message = new Message(json.optString("id"), false, json.optString("body"), DateUtils.formatDate(json.optString("time"), this), 1);
        message.setBookId(json.optString("bookId"));
        BookDB.getInstance(this).addMessageSend(message, message.getBookId());
        getBus().post(message);
    }

    private void onMapToken(Object... args) {
        String token = ((JSONObject) args[0]).optString("token");
        if (!token.isEmpty()) {
            DeviceDB.getInstance(this).addTokenMap(token);
        }
    }

    private static String message(Object... args) {
        return ((JSONObject) args[0]).optString("msg");
    }

    private class DispatchSocket extends QUpSocket {
        @Override
        protected void onConnect(Object... args) {
            login(loginListener);
        }

        @Override
        protected void onReconnect(Object... args) {
            callQueueRequest();
            login(null);
        }

        @Override
        protected void onReconnecting(int attempt) {
            getBus().post(new SocketEvent("reconnecting"));
        }

        @Override
        protected void onDisconnect() {
            getBus().post(new SocketEvent("disconnect"));
        }

        @Override
        protected void onError(Exception exception, int count) {
            Log.e(TAG, "socket error " + count + ": " + exception);
        }

        @Override
        protected void onEvent(SocketType type, String action, Object data) {
            Log.d(TAG, type + " " + action);
        }

        @Override
        protected void onSocketEvent(String action, String message, Object data) {
            Log.d(TAG, message);
        }
    }
}
