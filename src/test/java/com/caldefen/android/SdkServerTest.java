package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.vguard.OTAUpdateCheck;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's server jobs against a loopback server, with the server URL set the way the app sets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkServerTest {
    private Application context;
    private VGuardCore core;
    private LoopbackServer server;
    /** What the handlers and callbacks receive, as "callback:value". */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    private final VTrackResponseHandler handler = new VTrackResponseHandler() {
        public void onApplicationResponse(String r) { answers.add("application:" + r); }
        public void onFirmwareResponse(String r) { answers.add("FIRMWARE:" + r); }
        public void onProfileResponse(String r) { answers.add("PROFILE:" + r); }
        public void onSignatureResponse(String r) { answers.add("SIGNATURE:" + r); }
        public void onStacktraceResponse(String r) { answers.add("stacktrace:" + r); }
        public void onThreatReportResponse(String r) { answers.add("threat:" + r); }
    };

    private final ResponseCallback callback = new ResponseCallback() {
        public void onFirmwareUploadResponse(String r) { answers.add("firmwareUpload:" + r); }
        public void onLogUploadResponse(String r) { answers.add("logUpload:" + r); }
        public void onUploadError(String e) { answers.add("error:" + e); }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppConfig.setContext(context);
        AppConfig.databaseHandler = new DatabaseHandler(context);
        server = new LoopbackServer();
        LoopbackServer.setNetwork(false);
        core = new VGuardCore(context, false);
        core.serviceManager = new com.caldefen.android.internal.vguard.webservice.VTrackWebService();
        core.setThreatIntelligenceServerURL(server.url());
    }

    @After
    public void tearDown() {
        server.close();
        AppConfig.fetchUrl = AppConfig.uploadUrl = null;
    }

    private String answer() throws InterruptedException {
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void threatReportCarriesRecordsAndDeviceFactsAndIsRemovedOnAnswer() throws Exception {
        server.status = 500;
        core.reportThreats(Collections.singletonList(new ThreatSignature("hook", "1", "root", "su found")));
        LoopbackServer.Received post = server.next();
        JSONObject report = new JSONObject(post.body);
        assertEquals(Build.MODEL, report.getString("deviceModel"));
        JSONObject record = report.getJSONArray("threats").getJSONObject(0);
        assertEquals("hook", record.getString("threatName"));
        assertEquals("root", record.getString("threatClass"));
        assertEquals("su found", record.getString("threatInfo"));
        // No answer: the report stays cached, and the cache service sends it again.
        gov.sg.cpf.mycpf.VGuardLifecycleTest.waitFor(() -> AppConfig.databaseHandler.getRequests().size() == 1);
        server.status = 200;
        server.answer = "noted-42";
        server.runCacheService(core);
        assertEquals(post.body, server.next().body);
        assertTrue(AppConfig.databaseHandler.getRequests().isEmpty());
        // A live answer is logged and the report is not kept.
        core.reportThreats(Collections.singletonList(new ThreatSignature("hook", "1", "root", "again")));
        server.next();
        gov.sg.cpf.mycpf.VGuardLifecycleTest.waitFor(() -> AppConfig.databaseHandler.getLogs().stream().anyMatch(l -> l.endsWith("noted-42"))
                && AppConfig.databaseHandler.getRequests().isEmpty());
    }

    @Test
    public void otaChecksSendEncodedParamsAndPassBodyOrNull() throws Exception {
        List params = Collections.singletonList(new BasicNameValuePair("ver", "1 2"));
        for (OTAUpdateCheck check : OTAUpdateCheck.values()) {
            server.status = 200;
            server.answer = "body-" + check;
            core.serviceManager.checkForUpdate(check, params, context, handler);
            LoopbackServer.Received get = server.next();
            assertEquals("GET", get.method);
            assertTrue(get.uri, get.uri.endsWith("ver=1+2"));
            assertEquals(check + ":body-" + check, answer());

            server.status = 404;
            core.serviceManager.checkForUpdate(check, params, context, handler);
            server.next();
            assertEquals(check + ":null", answer());
        }
    }

    @Test
    public void uploadsPostPayloadAndReportAnswerOrError() throws Exception {
        server.answer = "stored";
        core.serviceManager.uploadFirmware("firmware-bytes", context, callback);
        assertEquals("firmware-bytes", server.next().body);
        assertEquals("firmwareUpload:stored", answer());

        server.status = 503;
        core.serviceManager.uploadLogs("", context, callback);
        core.serviceManager.uploadLogs("log-lines", context, callback);
        assertEquals("log-lines", server.next().body);
        String error = answer();
        assertTrue(error, error.startsWith("error:") && error.endsWith("503"));
        assertTrue("the empty payload sent nothing", server.received.isEmpty());
        assertNull(answers.poll());
    }

    @Test
    public void unreachableServerGivesUploadErrorOrNullUpdateAndKeepsReportCached() throws Exception {
        server.close();
        core.reportThreats(Collections.singletonList(new ThreatSignature("hook", "1", "root", "d")));
        core.serviceManager.uploadFirmware("x", context, callback);
        assertTrue(answer().startsWith("error:"));
        for (OTAUpdateCheck check : OTAUpdateCheck.values()) {
            core.serviceManager.checkForUpdate(check, null, context, handler);
            assertEquals(check + ":null", answer());
        }
        assertEquals(HttpRequest.THREAT_REPORT, AppConfig.databaseHandler.getRequests().get(0).kind);
    }

    @Test
    public void cachedApplicationPostIsSentAndRemovedOnAnswer() throws Exception {
        AppConfig.databaseHandler.addRequest(HttpRequest.APPLICATION, "{\"app\":1}");
        server.status = 200;
        server.runCacheService(core);
        LoopbackServer.Received post = server.next();
        assertEquals("POST", post.method);
        assertEquals("{\"app\":1}", post.body);
        assertTrue(AppConfig.databaseHandler.getRequests().isEmpty());
    }

    @Test
    public void networkPingRequestsUrlOnlyWithNetwork() throws Exception {
        new HttpFetchTask(core, server.url()).run();
        assertTrue(server.received.isEmpty());
        LoopbackServer.setNetwork(true);
        core.setThreatIntelligenceServerURL(server.url());
        LoopbackServer.Received ping = server.next();
        assertEquals("GET", ping.method);
        assertEquals("/", ping.uri);
    }
}
