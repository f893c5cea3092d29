/*
 * Sends one GET request to the URL given to the constructor through a new SecureHttpClient, but
 * only when Utility.isNetworkAvailable reports a connection for VGuardCore's context.
 * BasicResponseHandler reads the body, and an IOException ends the run inside the catch. decode
 * rebuilds strings from the static byte table and shares no state with the request.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.secure.net.SecureHttpClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

final class HttpFetchTask implements Runnable {

    private VGuardCore owner;
    private String url;

    HttpFetchTask(VGuardCore owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        final HttpGet get = new HttpGet(this.url);

        // Without a network, run returns with no client created and no request sent.
        if (Utility.isNetworkAvailable(VGuardCore.getContext())) {
            final BasicResponseHandler responseHandler = new BasicResponseHandler();
            try {
                final byte[] data = encodedBytes;
                int i = data[29] + 1;
                byte b = data[5];
                decode(i, b - 1, b).intern();
                decode(-data[16], -data[21], data[5]).intern();
                final DefaultHttpClient httpClient = new SecureHttpClient();
                // BasicResponseHandler throws HttpResponseException, an IOException, for a status
                // of 300 or more, so HTTP errors end in the catch below as well as transport
                // failures.
                httpClient.execute(get, responseHandler);
            } catch (IOException e) {
                final byte[] data = encodedBytes;
                int i = data[29] + 1;
                byte b = data[5];
                decode(i, b - 1, b).intern();
                int i1 = b - 1;
                decode(i1, i1 | 6, b - 1).intern();
            }
        }
    }

    private static final byte[] encodedBytes = {120, -62, 103, -66, 10, 1, -16, 9, 5, -23, 10, -3, -2, -11, -4, 15, -13, 3, -9, -73, 82, -7, -81, -17, 44, -22, 15, -16, -25, 18, 11, -15, 4, -4, 11};

    /**
     * Builds j + 7 chars: the first from n * 13 + 86, each next one by adding the table entry at
     * the running index, starting at 23 - i, plus 2. In run, i = data[29] + 1 = 19 and j = data[5]
     * - 1 = 0, so 7 chars are built from entries 4 to 9.
     */
    private static String decode(final int i, final int j, final int n) {
        final byte[] encodedBytes = HttpFetchTask.encodedBytes;
        int k = 23 - i;
        int n6 = n * 13 + 86;
        final byte[] array = new byte[j + 7];
        final int n4 = array.length - 1;
        int n3 = 0;
        while (true) {
            array[n3] = (byte) n6;
            if (n3 == n4) {
                break;
            }
            n6 += encodedBytes[k] + 2;
            ++k;
            ++n3;
        }
        return new String(array, 0);
    }
}
