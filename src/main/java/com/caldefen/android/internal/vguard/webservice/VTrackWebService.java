package com.caldefen.android.internal.vguard.webservice;

import android.content.Context;
import android.content.Intent;

import com.caldefen.android.AppConfig;
import com.caldefen.android.ApplicationPostTask;
import com.caldefen.android.FirmwareFetchTask;
import com.caldefen.android.FirmwareUploadTask;
import com.caldefen.android.LogUploadTask;
import com.caldefen.android.OTAUpdateCheckMap;
import com.caldefen.android.ProfileFetchTask;
import com.caldefen.android.ResponseCallback;
import com.caldefen.android.SignatureRequestTask;
import com.caldefen.android.StacktraceUploadHandler;
import com.caldefen.android.VGuardCore;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.OTAUpdateCheck;
import com.caldefen.android.vguard.VGException;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's client of its server: runs the OTA checks, uploads, application posts and reports on
 * one background thread, and keeps stacktraces and threat reports in the SDK database as
 * HttpRequest rows until the server answers them (ProcessHttpRequestIntentService sends what is
 * left).
 */
public final class VTrackWebService {
    private static final String JSON_TYPE = "application/json";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, VTrackWebService.class.getSimpleName());
        thread.setDaemon(true);
        return thread;
    });

    public VTrackWebService() {
    }

    /** A body the handlers can use: one that holds text. */
    public static boolean isValidResponse(String response) {
        return Utility.isValid(response);
    }

    /** Does what StacktraceUploadHandler does: the crash is saved as a stacktrace request and logged. */
    public static void handleUncaughtException(VTrackWebService webService, Thread thread, Throwable throwable,
            Context context) {
        new StacktraceUploadHandler(webService, context).uncaughtException(thread, throwable);
    }

    /** Caches a crash report; it is sent when the service starts at the app's server URL. */
    public void saveStacktrace(String json, Context context) {
        AppConfig.databaseHandler.addRequest(HttpRequest.STACKTRACE, json);
    }

    /**
     * Starts the service for the core once the app set the server URL (the core has made endpoint
     * the SDK's fetch and upload URL): the requests cached so far go out.
     */
    public void start(String endpoint, VGuardCore owner) {
        Context context = VGuardCore.getContext();
        context.startService(new Intent(context, ProcessHttpRequestIntentService.class));
    }

    /** Runs an OTA check; the handler gets the valid body of a good answer, or null. */
    public void checkForUpdate(OTAUpdateCheck check, List params, Context context, VTrackResponseHandler handler) {
        switch (OTAUpdateCheckMap.CASE_BY_CHECK[check.ordinal()]) {
            case 1:
                EXECUTOR.execute(new FirmwareFetchTask(this, params, context, handler));
                break;
            case 2:
                EXECUTOR.execute(new SignatureRequestTask(this, params, context, handler));
                break;
            case 3:
                EXECUTOR.execute(new ProfileFetchTask(this, params, context, handler));
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(check));
        }
    }

    public void uploadFirmware(String payload, Context context, ResponseCallback callback) {
        EXECUTOR.execute(new FirmwareUploadTask(this, payload, context, callback));
    }

    public void uploadLogs(String payload, Context context, ResponseCallback callback) {
        EXECUTOR.execute(new LogUploadTask(this, payload, context, callback));
    }

    /**
     * Sends a threat report: it is cached, posted, and removed once the server answers; the
     * answer goes to handler. Without an answer it stays for ProcessHttpRequestIntentService.
     */
    public void sendThreatReport(String report, Context context, VTrackResponseHandler handler) {
        EXECUTOR.execute(() -> {
            HttpRequest request = AppConfig.databaseHandler.addRequest(HttpRequest.THREAT_REPORT, report);
            if (postReport(request, context, handler)) {
                AppConfig.databaseHandler.removeRequest(request);
            }
        });
    }

    /** Sends a cached request on the calling thread; the handler's answer decides what becomes of its row. */
    public void send(HttpRequest request, Context context, VTrackResponseHandler handler) {
        if (request.kind == HttpRequest.APPLICATION) {
            new ApplicationPostTask(this, request.payload, context, handler).run();
        } else {
            postReport(request, context, handler);
        }
    }

    /** Posts a stacktrace or threat report to the server URL; true when it was answered with 200. */
    private boolean postReport(HttpRequest request, Context context, VTrackResponseHandler handler) {
        try {
            Response response = SecureHttpUrlConnection.post_urlconnection(AppConfig.uploadUrl, "", JSON_TYPE,
                    request.payload, context, null);
            if (response.responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String body = new String(response.response, StandardCharsets.UTF_8);
            if (request.kind == HttpRequest.STACKTRACE) {
                handler.onStacktraceResponse(body);
            } else {
                handler.onThreatReportResponse(body);
            }
            return true;
        } catch (VGException e) {
            AppConfig.databaseHandler.addLog(AppConfig.logTag, e.getMessage(), true);
            return false;
        }
    }
}
