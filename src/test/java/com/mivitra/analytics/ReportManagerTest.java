/*
 * Checks the report store and its uploader under Robolectric against a local HTTP server: stored
 * reports are sent in order and then deleted, and reports added in one burst are all kept.
 */
package com.mivitra.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.DispatchServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportManagerTest {
    @Test
    public void registerSendsTheStoredReportsAndDeletesThemOnCode200() throws Exception {
        DispatchServer server = new DispatchServer();
        server.start(0, 0);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Android's runtime always has a default handler, which register wraps; a plain JVM has none
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        try {
            Application app = RuntimeEnvironment.getApplication();
            ReportDB db = ReportDB.Companion.getInstance(app);
            db.addLog("{\"event\":\"crash\",\"info\":{\"stacktrace\":\"boom\",\"body\":\"dropped at level 4\"}}");
            // The pause makes the crash report strictly older than the request report, and the
            // assertion below expects the server to receive them in that order.
            Thread.sleep(5);
            db.addLog("{\"event\":\"rq\",\"info\":{\"body\":\"kept\"}}");

            ReportManager.register(app, "http://127.0.0.1:" + server.httpPort());
            // Polls every 20 ms for up to 10 s until the store returns no rows, meaning the
            // reports were sent and deleted; a timeout falls through to the failing assertion.
            for (long end = System.currentTimeMillis() + 10000; db.getLog() != null && System.currentTimeMillis() < end; ) Thread.sleep(20);

            assertNull(db.getLog());
            List<Object> events = new ArrayList<>();
            for (Object report : server.reports()) events.add(((Map<?, ?>) report).get("event"));
            assertEquals(Arrays.asList("crash", "rq"), events);
            // Only the stack trace survives in the crash report's info; its body field is not
            // sent.
            assertEquals("{stacktrace=boom}", ((Map<?, ?>) server.reports().get(0)).get("info").toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            server.stop();
        }
    }

    @Test
    public void logsAddedInOneBurstAreAllKept() {
        ReportDB db = ReportDB.Companion.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20; i++) db.addLog("{\"event\":\"rq\",\"info\":{\"body\":\"" + i + "\"}}");
        HashMap<String, JsonElement> logs = db.getLog();
        // Rows are deleted before the count is checked, so none are left behind even if the
        // assertion fails; 20 entries means no report added back to back was lost or merged.
        db.deleteRow(logs);
        assertEquals(20, logs.size());
    }
}
