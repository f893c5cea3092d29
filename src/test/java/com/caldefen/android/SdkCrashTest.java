package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import vkey.android.vos.VosWrapper;

/** Crash capture by the core's crash reporter, and the cached crash report sent to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkCrashTest {
    private Application context;
    private VGuardCore core;
    private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.setContext(context);
        AppConfig.databaseHandler = new DatabaseHandler(context);
        VosLogger.init(context);
        LoopbackServer.setNetwork(false);
        core = new VGuardCore(context, false);
        core.prepare(context);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        AppConfig.fetchUrl = AppConfig.uploadUrl = null;
    }

    @Test
    public void uncaughtExceptionIsSavedAsStacktraceRequestAndLogged() throws Exception {
        List<String> vosLog = VosWrapper.getInstance(context).logged;
        int logged = vosLog.size();
        char[] longText = new char[1500];
        Arrays.fill(longText, 'x');
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("outer", new ArithmeticException(new String(longText)));
        });
        thread.start();
        thread.join();

        List<HttpRequest> requests = AppConfig.databaseHandler.getRequests();
        assertEquals(1, requests.size());
        assertEquals(HttpRequest.STACKTRACE, requests.get(0).kind);
        JSONObject outer = new JSONObject(requests.get(0).payload);
        JSONObject report = outer.getJSONObject(outer.keys().next());
        String release = null, sandbox = null, trace = null;
        long time = 0;
        for (java.util.Iterator<String> keys = report.keys(); keys.hasNext(); ) {
            Object value = report.get(keys.next());
            if (value instanceof Long || value instanceof Integer) {
                time = ((Number) value).longValue();
            } else if (value.equals(Build.VERSION.RELEASE)) {
                release = (String) value;
            } else if (value.equals(Utility.getSandboxName())) {
                sandbox = (String) value;
            } else if (((String) value).startsWith(ArithmeticException.class.getName())) {
                trace = (String) value;
            }
        }
        assertEquals(Build.VERSION.RELEASE, release);
        assertEquals(Utility.getSandboxName(), sandbox);
        assertTrue("the SDK clock's time", time > 0 && Math.abs(time - ShadowSystem.currentTimeMillis()) < 1000);
        assertEquals("the root cause's trace, cut", 1000, trace.length());
        assertEquals(logged + 1, vosLog.size());
        assertTrue(vosLog.get(logged).startsWith("LOG_LEVEL_ERROR"));
    }

    @Test
    public void secureInfoWithParametersIsLoggedWithTheSecureFlag() {
        List<String> vosLog = VosWrapper.getInstance(context).logged;
        VosLogger.info("id", "message", "section", true, "parameter");
        assertTrue(vosLog.get(vosLog.size() - 1).startsWith("LOG_LEVEL_INFO 3 "));
    }

    @Test
    public void cachedCrashReportIsPostedAndRemovedOn200() throws Exception {
        String report = ErrorReport.buildReport(new RuntimeException("crash")).toString();
        new VTrackWebService().saveStacktrace(report, context);
        try (LoopbackServer server = new LoopbackServer()) {
            core.setThreatIntelligenceServerURL(server.url());
            server.status = 200;
            server.answer = "{}";
            server.runCacheService(core);
            LoopbackServer.Received post = server.next();
            assertEquals("POST", post.method);
            assertEquals(report, post.body);
            assertTrue(AppConfig.databaseHandler.getRequests().isEmpty());
        }
    }
}
