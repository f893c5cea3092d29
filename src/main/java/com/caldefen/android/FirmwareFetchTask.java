/*
 * Runs a single GET against the fetch URL and ends in the handler's onFirmwareResponse. When
 * params is non-null, they are URL-encoded and appended to a decoded prefix; otherwise a fixed
 * decoded query is sent. The body is read only when the status text starts with a decoded prefix,
 * and VTrackWebService.isValidResponse then decides whether the handler receives the text or null.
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

/**
 * Fetches from AppConfig.fetchUrl and ends with onFirmwareResponse, passing null when the reply is
 * unusable. A VGException is logged and the handler is passed null, as for an unusable reply.
 */
public final class FirmwareFetchTask implements Runnable {
    /**
     * Only decode reads this table. The index argument of each call picks where its run of deltas
     * begins, so changing any byte changes every string whose run covers it.
     */
    private static final byte[] ENCODED = {80, 126, 61, -49, 17, 9, -3, -14, -3, -13, -5, -9, 13, -20, -6, -4, -1, -13,
            -77, 65, -8, 9, -52, 29, 3, -11, 4, -28, 11, -19, -75, 78, -18, 4, -19, -10, -3, -3, 3, -11, 4, -28, 11,
            -19, -60, 55, -17, 13, -21, 8, -5, -7, -20, -63, 5, -8, 24, -23, -4, 2, -26, 8, -9, -21, 12, 7, -2, -19,
            -12, -4, -3, 3, -11, 4, -28, 11, -19, -60, 55, -17, 13, -21, 8, -5, -59, -8, 9, -52, 29, 3, -11, 4, -28,
            11, -19};
    private VTrackWebService webService;
    /**
     * A list of name-value pairs for URLEncodedUtils.format; null selects the branch with the
     * fixed query.
     */
    private List params;
    private Context context;
    private VTrackResponseHandler handler;

    public FirmwareFetchTask(VTrackWebService webService, List params, Context context, VTrackResponseHandler handler) {
        this.webService = webService;
        this.params = params;
        this.context = context;
        this.handler = handler;
    }

    // Rebuilds an obfuscated string from the delta-encoded bytes in ENCODED.
    private static String decode(int size, int start, int index) {
        // Produces size + 1 chars. The first is 117 - start, and each later one adds the next
        // ENCODED byte plus 6, reading from ENCODED[index + 4] onward. For example, decode(2, s,
        // i) gives 117 - s, then that plus ENCODED[i + 4] + 6, then that plus ENCODED[i + 5] + 6.
        // size must be at least 0, because a length of 0 fails at bytes[0].
        int length = size + 1;
        int position = index + 4;
        byte[] data = ENCODED;
        int value = 117 - start;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int count = 0;
        while (true) {
            // The (byte) cast keeps only the low 8 bits, so sums outside -128..127 wrap around.
            bytes[count] = (byte) value;
            int next = count + 1;
            if (count == last) {
                // With a high byte of 0, each byte b becomes the char b & 0xff, in the range 0 to
                // 255. intern returns the pooled instance shared by equal strings.
                return new String(bytes, 0).intern();
            }
            byte step = data[position];
            position++;
            value = value + step + 6;
            count = next;
        }
    }

    @Override
    public void run() {
        byte[] data = ENCODED;
        try {
            decode(15, 31, 51);
            decode(27, data[4], -data[14]);

            String responseString = null;

            Response response = null;
            if (params !=null) {
                int charsetStart = data[26] - 4;
                // format joins the pairs as name=value separated by &, percent-encoding them with
                // the charset named by the decoded string. The result follows a decoded prefix in
                // the query passed to get_urlconnection.
                String paramString = URLEncodedUtils.format(params, decode(data[26], charsetStart, charsetStart | 0x2f));
                response = SecureHttpUrlConnection.get_urlconnection(AppConfig.fetchUrl, decode(15, 15, data[19] + 1) + paramString, context, null);
            } else {
                int querySize = -data[7];
                response = SecureHttpUrlConnection.get_urlconnection(AppConfig.fetchUrl, decode(querySize, querySize + 1, 33), context, null);
            }

            // Concatenating with "" turns the int status into decimal text, so one prefix test can
            // match a whole range of codes.
            String resp = "" + response.responseCode;
            int prefixSize = data[16] + 1;
            if (resp.startsWith(decode(prefixSize, prefixSize | 0x43, 47))) {
                // The body is decoded as UTF-8 only on a prefix match. Otherwise responseString
                // stays null and is still passed to isValidResponse.
                responseString = new String(response.response, StandardCharsets.UTF_8);
            }

            if (VTrackWebService.isValidResponse(responseString)) {
                handler.onFirmwareResponse(responseString);
            } else {
                handler.onFirmwareResponse(null);
            }
        } catch (VGException e) {
            decode(15, 31, 51);
            decode(-data[35], -data[7], data[0] + 1);

            // The message goes to the database log under AppConfig.logTag and to VosLogger.error
            // before the handler is called.
            AppConfig.databaseHandler.addLog(AppConfig.logTag, e.getMessage(), true);

            int tagSize = -data[14];
            VosLogger.error(decode(tagSize, tagSize | 0x21, data[16] + 1), decode(15, 31, 51), e.getMessage(), true);
            handler.onFirmwareResponse(null);
        }
    }
}
