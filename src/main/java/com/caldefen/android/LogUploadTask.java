/*
 * Posts a non-empty log payload to the upload URL and reports the result through ResponseCallback.
 * A 200 reply's body goes to onLogUploadResponse. Any other code, or a VGException, goes to
 * onUploadError with the code or message appended to a decoded prefix. A null Response is only
 * written to the database log, prefixed by the constructor-built header. A null or empty payload
 * sends nothing.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

public final class LogUploadTask implements Runnable {
    private static final byte[] ENCODED = {0, -69, 94, -24, 84, -12, 10, -13, -4, 3, -12, 10, -13, -4, 19, -71, 60, 5,
            6, -15, 7, -61, 53, 11, 8, -9, -2, 3, -14, 3, -55, 56, 19, -21, 2, 11, 4, -11, 6, -1, -65, 63, -3, 10, 1,
            -58, 82, -13, 14, -3, -1, -1, 5, -14, -34, 44, -11, 1, -43, -26, 15, 0, -4, -3, -6, -2, 19, -11, 6, -1,
            -63, 59, 9, -4, -1, 82, -13, 14, -3, -1, -1, 5, -14, -69, 73, 10, -83, 78, 7, -9, 0, -2, 30, -17, 2, 8,
            -20, 14, -3, -15, 18, 13, 4, -13, -6, 2, -12, 10, -13, -4, 19, -71, 60, 5, 6, -15, 7, -61, 53, 11, 8, -9,
            -2, 3, -14, 3, -55, 56, 19, -21, 2, 11, 4, -11, 6, -1, -65, 63, -3, 10, 1};
    /**
     * Read only as offset >>> 2, which is 218 / 4 rounded down to 54, the start value given to
     * decode.
     */
    private static int offset = 218;
    private VTrackWebService webService;
    private Context context;
    /**
     * Built once in the constructor. It is sent as a request argument and put in front of the log
     * lines written on the response paths.
     */
    private String header;
    private String payload;
    private ResponseCallback handler;


    public LogUploadTask(VTrackWebService webService, String payload, Context context, ResponseCallback handler) {
        this.webService = webService;
        this.payload = payload;
        this.context = context;
        this.handler = handler;
        this.header = decode(ENCODED[4], 101, ENCODED[44]);
    }

    // Rebuilds an obfuscated string from the delta-encoded bytes in ENCODED.
    private static String decode(int start, int index, int size) {
        // Yields 37 - size chars, so size must stay below 37. The value starts at start + 32, and
        // each later char adds ENCODED[index + 5], ENCODED[index + 6] and so on. For example,
        // decode(x, i, 35) gives two chars: x + 32, then that plus ENCODED[i + 5].
        int length = 37 - size;
        int value = start + 32;
        byte[] data = ENCODED;
        int position = index + 4;
        byte[] bytes = new byte[length];
        int count = 0;
        while (true) {
            bytes[count] = (byte) value;
            // The pre-increment test returns right after the last char is written, before another
            // delta is read, so the last byte read is ENCODED[index + length + 3].
            if (++count == length) {
                return new String(bytes, 0).intern();
            }
            position++;
            value += data[position];
        }
    }

    @Override
    public void run() {
        byte[] data = ENCODED;
        decode(offset >>> 2, 86, -data[33]);
        decode(data[0], data[39], data[92]);
        try {
            if (!TextUtils.isEmpty(payload)) {
                Response response = SecureHttpUrlConnection.post_urlconnection(AppConfig.uploadUrl, header,
                        decode(-data[40], -data[30], -data[33]), payload, context, null);
                if (response != null) {
                    int responseCode = response.responseCode;
                    decode(offset >>> 2, 86, -data[33]);
                    decode(data[0], data[0] | 0x29, 22);
                    AppConfig.databaseHandler.addLog(AppConfig.logTag,
                            header + decode(data[0], data[0] | 0x29, 22) + responseCode, true);
                    // Only exactly 200 counts as success. Any other code is appended to the
                    // decoded error prefix.
                    if (responseCode != 200) {
                        handler.onUploadError(decode(data[4], data[17], data[0]) + responseCode);
                    } else {
                        // The body is decoded with the platform default charset before being
                        // handed to the callback.
                        handler.onLogUploadResponse(new String(response.response));
                    }
                } else {
                    decode(offset >>> 2, 86, -data[33]);
                    decode(data[0], data[0] | 0x46, -data[96]);
                    AppConfig.databaseHandler.addLog(AppConfig.logTag,
                            header + decode(data[0], data[0] | 0x46, -data[96]), true);
                }
            }
        } catch (VGException e) {
            handler.onUploadError(decode(data[4], data[17], data[0]) + e.getMessage());
            decode(offset >>> 2, 86, -data[33]);
            // Unlike the response paths, this log line holds only the exception message, with no
            // header in front.
            AppConfig.databaseHandler.addLog(AppConfig.logTag, e.getMessage(), true);
        }
    }
}
