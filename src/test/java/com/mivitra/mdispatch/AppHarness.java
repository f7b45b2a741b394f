package com.mivitra.mdispatch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.interf.QUpListener;
import com.mivitra.mdispatch.client.core.menu.MenuAdapter;
import com.mivitra.mdispatch.client.core.model.Country;
import com.mivitra.mdispatch.client.core.model.PhoneFormat;
import com.mivitra.mdispatch.client.core.model.UserInfo;
import com.mivitra.mdispatch.client.core.service.QUpService;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.mivitra.mdispatch.client.feature.launch.SplashActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.DispatchServer;

/**
 * The phone around the app under Robolectric: the back-end stand-in on loopback stored as the app's server
 * setting, a location and its permission, and what Android does that Robolectric leaves to the test (running
 * the started QUpService, creating each started activity).
 */
public class AppHarness {
    public DispatchServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<QUpService> service;
    private int startId;

    /** What a new app process starts without: the singletons the app keeps in static fields. */
    private static final String[][] PROCESS_STATE = {
            {"com.mivitra.mdispatch.client.core.database.UserInfoDB", "instance", "userPreferences"},
            {"com.mivitra.mdispatch.client.core.database.DeviceDB", "instance"},
            {"com.mivitra.mdispatch.client.core.database.BookDB", "instance"},
            {"com.mivitra.mdispatch.client.core.app.DispatchActivity", "instance"},
            {"com.mivitra.mdispatch.client.core.app.DispatchFragment", "instance"},
            {"com.mivitra.mdispatch.client.core.service.QUpService", "bus"},
            {"com.mivitra.mdispatch.client.feature.notification.QUpNotificationManager", "currentIntent"},
            {"com.mivitra.mapprovider.database.LocationDB", "instance"},
            {"com.mivitra.analytics.ReportManager", "reportDB", "url", "submitDisposable"},
            {"com.tencent.map.geolocation.TencentLocationManager", "instance"}};

    private static void newProcess() throws ReflectiveOperationException {
        for (String[] state : PROCESS_STATE) {
            for (int i = 1; i < state.length; i++) {
                Field field = Class.forName(state[0]).getDeclaredField(state[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    public AppHarness start() throws Exception {
        newProcess();
        // Android's runtime always has a default handler, which the app's crash reporter wraps.
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        server = new DispatchServer();
        server.start(0, 0);
        String http = "http://127.0.0.1:" + server.httpPort();
        DeviceDB.getInstance(app).addServers("http://127.0.0.1:" + server.socketPort(), http, http, http, http + "/");
        ShadowApplication phone = shadowOf(app);
        phone.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        at(10.7725, 106.698);
        service = Robolectric.buildService(QUpService.class).create();
        phone.setComponentNameAndServiceForBindService(new ComponentName(app, QUpService.class),
                service.get().onBind(new Intent(app, QUpService.class)));
        return this;
    }

    /** The dispatcher of the seed, signed in on this phone before: what a returning user has stored. */
    public AppHarness signedIn() {
        DeviceDB.getInstance(app).addFleetCodeAndPasswordSetting("demo", true, false, "VN");
        UserInfo user = new UserInfo();
        user.setPhoneFormat(new PhoneFormat("VN", "901234567", "+84901234567"));
        user.setPassword("1234");
        user.setFleetId("demo");
        DeviceDB.getInstance(app).addPhoneNumberAndCountry("901234567", new Country("VN;84;Vietnam", 0));
        Object[] reply = new Object[1];
        service().connect(ServiceUtils.getJSONAuthorise(user, app), new QUpListener() {
            @Override public void onSocketResponse(String action, Object response) { reply[0] = response; }
            @Override public void onRequestNetworkError() { }
        }, true);
        if (!await(() -> reply[0] != null, 10000)) throw new IllegalStateException("no sign-in reply");
        return this;
    }

    /** Launches the app and returns the screen that follows the splash. */
    public Activity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(15000);
    }

    /** Taps the main screen's drawer entry with this menu id (QUpMainActivity's menu list). */
    public void open(Activity main, int menuId) {
        ListView menu = main.findViewById(R.id.left_drawer);
        shadowOf(menu).performItemClick(((MenuAdapter) menu.getAdapter()).getPositionById(menuId));
        await(() -> false, 300);
    }

    /** Taps a date field and sets the picker dialog it opens (month 1-12). */
    public void pickDate(TextView field, int year, int month, int day, int hour, int minute) {
        field.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.<DatePicker>findViewById(R.id.datePicker).updateDate(year, month - 1, day);
        TimePicker time = dialog.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true, 0); // ButterKnife takes the next click only after the looper has run
    }

    /** Waits for a toast with this text (then forgets it, so the next call waits for a new one). */
    public boolean toast(int text, long ms) {
        String expected = app.getString(text);
        boolean shown = await(() -> expected.equals(ShadowToast.getTextOfLatestToast()), ms);
        ShadowToast.reset();
        return shown;
    }

    /** A new location fix: the phone is now here. */
    public AppHarness at(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return this;
    }

    public void stop() throws ReflectiveOperationException {
        service.destroy();
        server.stop();
        newProcess();
    }

    public QUpService service() {
        return service.get();
    }

    /** Runs the main looper (and the services the app starts) until done, for at most ms of real time. */
    public boolean await(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) service.withIntent(started).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** As await, with the phone's clock running meanwhile: delayed posts and screen frames (layout) come due. */
    public boolean awaitTicking(BooleanSupplier done, long ms) {
        return await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        }, ms);
    }

    /** Taps the view as a user does, one tap at a time, and lets the app handle it. */
    public void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dialog's OK (its positive button). */
    public void ok(Dialog dialog) {
        tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The dialog's message, "" when it shows none. */
    public static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /** On the new-booking screen, books a ride now with what the screen has set, and closes the success message. */
    public void bookNow(Activity main) {
        if (!await(() -> main.findViewById(R.id.requestView).isShown(), 15000)) throw new IllegalStateException("no vehicle types");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(main.findViewById(R.id.btnRequestCab));
        tap(main.findViewById(R.id.btnRequestCab));
        if (!await(() -> ShadowDialog.getLatestDialog() != before && !message(ShadowDialog.getLatestDialog()).isEmpty(), 10000))
            throw new IllegalStateException("no reply to the booking");
        ok(ShadowDialog.getLatestDialog());
    }

    /** On the address search, types the query and taps the first place found. */
    public void pickPlace(Activity search, String query) {
        Toolbar bar = search.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.actionSearch).getActionView()).setQuery(query, false);
        ListView places = search.findViewById(R.id.lvLocation);
        if (!await(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0, 10000))
            throw new IllegalStateException("no place found for " + query + ShadowToast.getTextOfLatestToast());
        shadowOf(places).performItemClick(0);
        await(search::isFinishing, 10000);
    }

    /** Hands the result of a screen that finished to the screen that started it, as Android does. */
    public void returnResult(Activity caller, Activity screen) {
        if (!screen.isFinishing()) throw new IllegalStateException(screen + " is still open");
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this type under root, depth first, showing this text (any text when null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || root instanceof TextView && text.contentEquals(((TextView) root).getText())))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the next activity the app starts and creates it as Android would; null if none came. */
    public Activity next(long ms) {
        Intent[] next = new Intent[1];
        if (!await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, ms)) return null;
        try {
            Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next[0]).setup().get();
            await(() -> false, 200);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
