// Stand-in for Firebase instance ids and delivery: one token per install, kept in the app's SharedPreferences;
// a data message sent to that token (deliver) reaches the app's MESSAGING_EVENT service in this process, as FCM would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseInstanceId {
    private static final Map<String, Context> TOKENS = new ConcurrentHashMap<>();
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** For the process's application, as the real one is for the default FirebaseApp. */
    public static FirebaseInstanceId getInstance() {
        try {
            return new FirebaseInstanceId((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The install's token; the first call makes it and then calls onTokenRefresh of the INSTANCE_ID_EVENT service. */
    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            prefs.edit().putString("token", token).commit();
            TOKENS.put(token, context);
            post(context, "com.google.firebase.INSTANCE_ID_EVENT", service -> ((FirebaseInstanceIdService) service).onTokenRefresh());
        }
        TOKENS.put(token, context);
        return token;
    }

    /** Sends a data message to a token; false when no app in this process made that token. */
    public static boolean deliver(String token, Map<String, String> data) {
        Context context = token == null ? null : TOKENS.get(token);
        if (context == null) return false;
        RemoteMessage message = new RemoteMessage(data);
        return post(context, "com.google.firebase.MESSAGING_EVENT", service -> ((FirebaseMessagingService) service).onMessageReceived(message));
    }

    private interface Call {
        void on(Service service);
    }

    private static boolean post(Context context, String action, Call call) {
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentServices(new Intent(action).setPackage(context.getPackageName()), 0);
        if (found.isEmpty()) return false;
        String name = found.get(0).serviceInfo.name;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Service service = (Service) Class.forName(name, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, context.getApplicationContext());
                service.onCreate();
                call.on(service);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return true;
    }
}
