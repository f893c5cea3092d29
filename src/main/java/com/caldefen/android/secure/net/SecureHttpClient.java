package com.caldefen.android.secure.net;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The SDK's Apache HTTP client: a DefaultHttpClient with the same connect and read time-outs as
 * SecureHttpUrlConnection.
 */
public final class SecureHttpClient extends DefaultHttpClient {
    private static final int TIMEOUT_MILLIS = 30000;

    public SecureHttpClient() {
        HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT_MILLIS);
    }
}
