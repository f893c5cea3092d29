package com.caldefen.android;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: a small HTTP server on 127.0.0.1 (ephemeral port) standing in for the SDK's server.
 * It records each request and answers with the status and body the test sets.
 */
final class LoopbackServer implements AutoCloseable {
    static final class Received {
        final String method;
        final String uri;
        final String body;

        Received(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }
    }

    final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    volatile int status = 200;
    volatile String answer = "";
    private final HttpServer server;

    LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int code = status;
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body));
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
    }

    /** The base URL, in the form the app hands the SDK (ending in a slash). */
    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    Received next() throws InterruptedException {
        Received request = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    /** Starts the core's web service at this server and runs the cache service it starts, to its end. */
    void runCacheService(VGuardCore core) throws Exception {
        core.serviceManager.start(url(), core);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ProcessHttpRequestIntentService service =
                Robolectric.buildService(ProcessHttpRequestIntentService.class, intent).create().get();
        Method handle = ProcessHttpRequestIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /** Sets whether the device reports a connected network. */
    static void setNetwork(boolean connected) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
