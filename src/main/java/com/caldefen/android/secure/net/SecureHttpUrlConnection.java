package com.caldefen.android.secure.net;

import android.content.Context;

import com.caldefen.android.vguard.VGException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The SDK's requests to its server over HttpURLConnection: one GET or POST to the base URL plus a
 * path, answered with the status and the body (also for error statuses). A request that gets no
 * answer (bad URL, refused connection, time-out) is a VGException.
 */
public final class SecureHttpUrlConnection {
    private static final int TIMEOUT_MILLIS = 30000;

    private SecureHttpUrlConnection() {
    }

    /** GETs baseUrl + pathAndQuery. A non-null socketFactory is used for an https URL. */
    public static Response get_urlconnection(String baseUrl, String pathAndQuery, Context context,
            SSLSocketFactory socketFactory) throws VGException {
        return request(baseUrl + pathAndQuery, null, null, socketFactory);
    }

    /** POSTs body (UTF-8) to baseUrl + path with the given content type. */
    public static Response post_urlconnection(String baseUrl, String path, String contentType, String body,
            Context context, SSLSocketFactory socketFactory) throws VGException {
        return request(baseUrl + path, contentType, body.getBytes(StandardCharsets.UTF_8), socketFactory);
    }

    private static Response request(String url, String contentType, byte[] body, SSLSocketFactory socketFactory)
            throws VGException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (socketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            }
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
                    : connection.getErrorStream();
            return new Response(code, readAll(in));
        } catch (IOException | IllegalArgumentException e) {
            throw new VGException(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
