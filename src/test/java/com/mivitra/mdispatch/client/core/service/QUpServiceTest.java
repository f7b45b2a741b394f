/*
 * Exercises QUpService directly, with no screen, against a DispatchServer started before each
 * test. setUp points the DeviceDB server addresses at that server, creates the service through
 * Robolectric and registers one Recorder on the service's bus. Listener replies, network errors
 * and bus events therefore all land in one ordered list. Tests that need a request to time out
 * swap RxJava's computation scheduler for a TestScheduler and move it forward by hand. Most tests
 * first sign in as the seeded user through signIn.
 */
package com.mivitra.mdispatch.client.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.UpdateLocationEvent;
import com.mivitra.mdispatch.client.core.interf.QUpListener;
import com.mivitra.mdispatch.client.core.model.PhoneFormat;
import com.mivitra.mdispatch.client.core.model.UserInfo;
import com.mivitra.mdispatch.client.core.model.book.Message;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stub.server.DispatchServer;

/** QUpService against the back-end stand-in (user u1 of fleet demo: stubs/server/resources/seed.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QUpServiceTest {
    private DispatchServer server;
    private ServiceController<QUpService> controller;
    private QUpService service;
    /**
     * The same instance is passed as the listener to every call and is also subscribed on the bus,
     * so its list holds both kinds of traffic in arrival order.
     */
    private final Recorder recorder = new Recorder();

    /** What reaches a listener or the bus. */
    public static class Recorder implements QUpListener {
        final List<Object> got = new ArrayList<>();

        @Override public void onSocketResponse(String action, Object response) { got.add(action + " " + response); }
        @Override public void onRequestNetworkError() { got.add("network error"); }
        @Subscribe public void on(UpdateLocationEvent event) { got.add(event); }
        @Subscribe public void on(Message message) { got.add(message); }
    }

    @Before
    public void setUp() throws Exception {
        server = new DispatchServer();
        // Ports 0 and 0 leave the choice to the server; httpPort and socketPort read back the
        // ports it actually uses.
        server.start(0, 0);
        Application app = RuntimeEnvironment.getApplication();
        String http = "http://127.0.0.1:" + server.httpPort();
        // The first address is the socket one; the remaining four all point at the same HTTP port.
        DeviceDB.getInstance(app).addServers("http://127.0.0.1:" + server.socketPort(), http, http, http, http);
        controller = Robolectric.buildService(QUpService.class).create();
        service = controller.get();
        // The bus is reached through a static getter, so the unregister in tearDown is what
        // detaches this test's Recorder.
        QUpService.getBus().register(recorder);
    }

    @After
    public void tearDown() {
        QUpService.getBus().unregister(recorder);
        controller.destroy();
        server.stop();
        // Removes any TestScheduler a test installed. Without this, later tests would run their
        // timers on a clock nobody advances.
        RxJavaPlugins.reset();
    }

    /**
     * Builds the authorise payload for +84901234567 in fleet demo. Only the password differs from
     * call to call.
     */
    private JSONObject authorise(String password) {
        UserInfo user = new UserInfo();
        user.setPhoneFormat(new PhoneFormat("VN", "901234567", "+84901234567"));
        user.setPassword(password);
        user.setFleetId("demo");
        return ServiceUtils.getJSONAuthorise(user, RuntimeEnvironment.getApplication());
    }

    /**
     * Polls every 20 ms for up to ten seconds and runs queued main-looper tasks on each pass,
     * since replies are handled through that looper. The last idle flushes work posted just as the
     * condition became true. Running out of time does not fail here; the caller's next assertion
     * does.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn() throws InterruptedException {
        service.connect(authorise("1234"), recorder, true);
        await(() -> !recorder.got.isEmpty());
        assertTrue(reply(0), reply(0).startsWith("authorise {\"returnCode\":1,"));
        // Cleared so the test that follows counts its own replies from index 0.
        recorder.got.clear();
    }

    private String reply(int index) {
        return recorder.got.get(index).toString();
    }

    @Test
    public void loginReplyCodesReachTheListener() throws Exception {
        // Each connect waits for its own reply before the next one starts, so the replies land at
        // indexes 0, 1 and 2 in call order: return codes 5, 11 and then 1.
        service.connect(authorise("wrong"), recorder, true);
        await(() -> recorder.got.size() == 1);
        service.connect(authorise(""), recorder, true);
        await(() -> recorder.got.size() == 2);
        service.connect(authorise("1234"), recorder, true);
        await(() -> recorder.got.size() == 3);
        assertTrue(reply(0), reply(0).startsWith("authorise {\"returnCode\":5"));
        assertTrue(reply(1), reply(1).startsWith("authorise {\"returnCode\":11"));
        assertTrue(reply(2), reply(2).startsWith("authorise {\"returnCode\":1,"));
    }

    @Test
    public void signInStoresTheUserAndItsGoogleKeyDecrypts() throws Exception {
        signIn();
        UserInfoDB db = UserInfoDB.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("u1", db.getUserId());
        assertEquals("1234", db.getPassengerInfo().getPassword());
        assertTrue(db.getDispatchInfo().isQueueList());
        assertEquals("demo-google-key", db.getGoogleKey());
    }

    @Test
    public void requestGetsItsReplyOrATimeoutError() throws Exception {
        signIn();
        TestScheduler clock = new TestScheduler();
        // From here any timer the service schedules on RxJava's computation scheduler fires only
        // when clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        service.callSocket(new JSONObject().put("userId", "d1"), "drvInfo", recorder);
        await(() -> recorder.got.size() == 1);
        assertTrue(reply(0), reply(0).startsWith("drvInfo {\"plateNumber\":\"51A-101.01\""));
        // Nothing answers this event, so only the timer can end the request. Each poll moves the
        // clock one second until the listener gets a network error.
        service.callSocket(new JSONObject(), "noSuchEvent", recorder);
        await(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return recorder.got.size() == 2;
        });
        assertEquals("network error", reply(1));
    }

    @Test
    public void overlappingRequestsOnOneActionEachTimeOut() throws Exception {
        signIn();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Two requests on the same action are in flight at once. Each must get its own network
        // error, so one timeout must not stand in for both.
        service.callSocket(new JSONObject(), "noSuchEvent", recorder);
        service.callSocket(new JSONObject(), "noSuchEvent", recorder);
        await(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return recorder.got.size() == 2;
        });
        assertEquals(Arrays.asList("network error", "network error"), recorder.got);
    }

    @Test
    public void withoutErrorGetsItsReplyAndIsSilentOnTimeout() throws Exception {
        signIn();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        service.callSocketWithoutError(new JSONObject().put("userId", "d1"), "getTrackingDrv", recorder);
        await(() -> recorder.got.size() == 1);
        assertTrue(reply(0), reply(0).startsWith("getTrackingDrv {\"code\":1"));
        service.callSocketWithoutError(new JSONObject(), "noSuchEvent", recorder);
        // Fifty one-second ticks, with the looper drained after each, give any timeout ample room
        // to fire. The list must still hold only the getTrackingDrv reply.
        for (int i = 0; i < 50; i++, Thread.sleep(20)) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, recorder.got.size());
    }

    @Test
    public void withoutOnLeavesTheReplyToTheService() throws Exception {
        signIn();
        DeviceDB device = DeviceDB.getInstance(RuntimeEnvironment.getApplication());
        // The token is expired after sign-in. The service itself stores the provider's reply, so
        // the flag clearing shows the reply arrived, while the listener hears nothing.
        assertTrue(device.isAccessTokenExpired());
        service.callSocketWithoutOn(ServiceUtils.getTokenMap("t"), "getTokenMapProvider", recorder);
        await(() -> !device.isAccessTokenExpired());
        assertTrue(device.getTokenMap(), device.getTokenMap().startsWith("map-"));
        assertTrue(recorder.got.isEmpty());
    }

    @Test
    public void pushedDriverLocationReachesTheBus() throws Exception {
        signIn();
        // The subscribe reply is entry 0. The location pushed by moveDriver then reaches the bus
        // as an UpdateLocationEvent at entry 1.
        service.callSocket(ServiceUtils.getSubscribe("d1"), "subscribe", recorder);
        await(() -> recorder.got.size() == 1);
        server.moveDriver("d1", 10.78, 106.70);
        await(() -> recorder.got.size() == 2);
        UpdateLocationEvent event = (UpdateLocationEvent) recorder.got.get(1);
        assertEquals("d1", event.getUserId());
        assertEquals(10.78, event.getLat(), 1e-9);
        assertEquals(106.70, event.getLon(), 1e-9);
    }

    @Test
    public void chatAcknowledgementReachesTheBusAsMessage() throws Exception {
        signIn();
        // The chat id is registered as awaiting acknowledgement before sending. The
        // acknowledgement comes back on the bus as a Message with that id, marked as sent by this
        // user, with status 0.
        service.saveWaitingAckForChat("chat-1-1");
        service.callSocketWithoutOn(ServiceUtils.getJSONSendMessage("d1", "demo", "1", "+84911000001", "hi", "chat-1-1"), "chat", recorder);
        await(() -> !recorder.got.isEmpty());
        Message ack = (Message) recorder.got.get(0);
        assertEquals("chat-1-1", ack.getId());
        assertTrue(ack.isSender());
        assertEquals(0, ack.getStatus());
    }
}
