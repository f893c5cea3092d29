/*
 * Runs a single GET against the fetch URL and ends in the handler's onProfileResponse. A query is
 * built from params or taken from a fixed decoded string. The body is read as UTF-8 only when the
 * status text starts with a decoded prefix, and it is passed on only if
 * VTrackWebService.isValidResponse accepts it. Otherwise the handler gets null after a database
 * log line.
 */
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

public final class ProfileFetchTask implements Runnable {
    private static final byte[] ENCODED = {89, -13, -97, -10, 23, 15, 3, -8, 3, -7, 2, -3, -9, 3, 3, -7, -2, 15, -36,
            34, -3, -9, 3, 3, -7, 1, -3, 19, -14, 0, 2, 5, -7, -71, 71, -2, 15, -36, 34, -3, -9, 3, 3, -7, -69, 84,
            -12, 10, -13, -4, 3, -1, -14, -57, 11, -2, 30, -17, 2, 8, -20, 14, -3, -15, 18, 13, 4, -13, -6, 2, 2, -3,
            -9, 3, 3, -7, -38, 2, -3, -9, 3, 3, -7, -69, 68, 11, 8, -9, -2, 3, -14, 3, 1, -1, -68, 67, 12, -1, 6, -15,
            9, 6, -84, 73, 10, -83, 78, 1, 5, -84, 66, -1, 18, -14, -47, -2, -20, 70, 9, 3, -5, -12, 19};
    private VTrackWebService webService;
    private List params;
    private Context context;
    private VTrackResponseHandler handler;

    public ProfileFetchTask(VTrackWebService webService, List params, Context context, VTrackResponseHandler handler) {
        this.webService = webService;
        this.params = params;
        this.context = context;
        this.handler = handler;
    }

    // Rebuilds an obfuscated string from the delta-encoded bytes in ENCODED.
    private static String decode(int size, int index, int start) {
        byte[] data = ENCODED;
        int length = size + 1;
        int position = index + 4;
        int value = start + 50;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int count = 0;
        while (true) {
            bytes[count] = (byte) value;
            if (count == last) {
                return new String(bytes, 0).intern();
            }
            count++;
            byte step = data[position];
            position++;
            value += step;
        }
    }

    @Override
    public void run() {
        byte[] data = ENCODED;
        try {
            decode(data[5], 51, -data[18]);
            decode(26, 21, 50);

            String responseString = null;

            Response response = null;
            if(params!=null){
                // The pairs are joined as name=value with & and percent-encoded using the charset
                // named by the decoded string. The result follows a decoded prefix in the request
                // query.
                String paramString = URLEncodedUtils.format(params, decode(data[66], -data[114], data[95]));
                response = SecureHttpUrlConnection.get_urlconnection(AppConfig.fetchUrl, decode(-data[9], data[110], data[110] - 4) + paramString, context, null);
            } else {
                response = SecureHttpUrlConnection.get_urlconnection(AppConfig.fetchUrl, decode(data[98], data[98], data[98] | 0x38), context, null);
            }

            // The int status is turned into decimal text so the prefix test covers a range of
            // codes rather than one value.
            String resp = "" + response.responseCode;
            if (resp.startsWith(decode(data[29], -data[114], data[29]))) {
                responseString = new String(response.response, StandardCharsets.UTF_8);
            }

            if (VTrackWebService.isValidResponse(responseString)) {
                handler.onProfileResponse(responseString);
            } else {
                // A missing or rejected body gets a database log line before the handler receives
                // null; the firmware fetch writes no such line.
                AppConfig.databaseHandler.addLog(AppConfig.logTag, decode(46, data[103], 62), true);
                handler.onProfileResponse(null);
            }
        } catch (VGException e) {
            // Only VGException is caught, and handler is passed null as for a failed answer. Other
            // exceptions propagate out of run.
            decode(data[5], 51, -data[18]);
            decode(data[100], data[96], 53);
            AppConfig.databaseHandler.addLog(AppConfig.logTag,e.getMessage(),true);
            // The same message is recorded twice: once in the database log and once through
            // VosLogger.error, before the handler gets null.
            VosLogger.error(decode(data[98], data[29], data[29] | 0x1c), decode(data[5], 51, -data[18]), e.getMessage(), true);
            handler.onProfileResponse(null);
        }
    }
}
