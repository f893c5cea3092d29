package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Runnable that fetches a signature over HTTP GET and always hands the outcome, a valid body or
 * null, to the handler's onSignatureResponse.
 */
public final class SignatureRequestTask
implements Runnable {
    private static final byte[] keyBytes = new byte[]{53, 51, 57, -5, -22, -14, -2, 9, -2, 8, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -78, 2, 28, -21, 3, -6, 14, -18, 0, 4, 14, 20, -18, -13, 4, 2, 2, -4, 15, 70, -68, -12, 1, 4, -2, 83, 2, 15, 58, -10, 0, 4, -18, 15, 1, -1, -4, 8, 72, -70, 3, -14, 34, -21, 3, -6, 14, -18, 0, 4, 14, 70, -83, 13, -9, 14, 5, -2, 11, 3, -6, 14, -18, 0, 4, 14, 55, -60, 12, -18, 16, -13, 0, 3, -29, 18, -1, -7, 21, -13, 4, 16, -17, -12, -3, 14, 7, -1, 11, 3, -6, 14, -18, 0, 4, 14, 55, -60, 12, -18, 16, -13, 0, 54, 3, -14, 34, -21, 3, -6, 14, -18, 0, 4, 14};
    private static int seed = 113;
    private VTrackWebService webService;
    private List params;
    private Context context;
    private VTrackResponseHandler handler;

    public SignatureRequestTask(VTrackWebService vTrackWebService, List list, Context context, VTrackResponseHandler vTrackResponseHandler) {
        this.webService = vTrackWebService;
        this.params = list;
        this.context = context;
        this.handler = vTrackResponseHandler;
    }

    // Decodes an obfuscated string from keyBytes.
    private static String decodeString(int charOffset, int lengthOffset, int indexOffset) {
        int current = 117 - charOffset;
        int length = 37 - lengthOffset;
        byte[] table = keyBytes;
        int index = indexOffset + 4;
        byte[] chars = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            index++;
            chars[position] = (byte) current;
            if (position == last) {
                return new String(chars, 0).intern();
            }
            current = current - table[index] + 1;
            position++;
        }
    }

    @Override
    public final void run() {
        // Stays null unless a body passes the status and validity checks; a VGException leaves it
        // null.
        String signature = null;
        try {
            byte[] table = keyBytes;
            decodeString(31, table[98], 88);
            decodeString(-table[102], table[9], table[9] | 0x25);
            String body;
            List params = this.params;
            // With params they are form-encoded into a query string appended to the URL; without
            // them a fixed URL is requested as is.
            if (params != null) {
                int lengthOffset = table[12] | 0x20;
                String query = URLEncodedUtils.format(params, decodeString(table[12], lengthOffset, lengthOffset | 9));
                Response response = SecureHttpUrlConnection.get_urlconnection(AppConfig.fetchUrl, decodeString(table[21], table[31], 103) + query, this.context, null);
                // The status code is checked as text by prefix, so every code starting with the
                // decoded text passes; any other code leaves body null.
                if (("" + response.responseCode).startsWith(decodeString(67, 36, 41))) {
                    body = new String(response.response, StandardCharsets.UTF_8);
                } else {
                    body = null;
                }
            } else {
                Response response = SecureHttpUrlConnection.get_urlconnection(AppConfig.fetchUrl, decodeString(table[21], table[98], table[15] - 1), this.context, null);
                if (("" + response.responseCode).startsWith(decodeString(67, 36, 41))) {
                    body = new String(response.response, StandardCharsets.UTF_8);
                } else {
                    body = null;
                }
            }
            signature = body;
            // A body that fails isValidResponse is dropped, so the handler never receives it.
            if (!VTrackWebService.isValidResponse(body)) {
                signature = null;
            }
        }
        catch (VGException vGException) {
            byte[] table = keyBytes;
            decodeString(31, table[98], 88);
            decodeString(table[26], 25, seed | 6);
            AppConfig.databaseHandler.addLog(AppConfig.logTag, vGException.getMessage(), true);
            VosLogger.error(decodeString(39, -table[10], table[55]), decodeString(31, table[98], 88), vGException.getMessage(), true);
        }
        finally {
            // The handler is always notified, also when the request failed.
            try {
                // Only VGException is caught above; any other exception still reaches this call
                // with null, then propagates. A VGException thrown by the handler is logged and
                // swallowed.
                this.handler.onSignatureResponse(signature);
            }
            catch (VGException vGException) {
                byte[] table = keyBytes;
                decodeString(31, table[98], 88);
                decodeString(table[26], 25, seed | 6);
                AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(37, table[12], table[76]) + vGException.getMessage(), true);
                VosLogger.error(decodeString(39, -table[10], table[55]), decodeString(31, table[98], 88), decodeString(37, table[12], table[76]) + vGException.getMessage(), true);
            }
        }
    }
}
