/*
 * Posts a non-empty payload to the upload URL and turns the outcome into ResponseCallback calls
 * and database log lines. The header built in the constructor is sent with the request and also
 * starts each log line. A 200 reply hands its body to onFirmwareUploadResponse. Any other code or
 * a VGException goes to onUploadError, and a null Response is only logged. A null or empty payload
 * makes run do nothing.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

public final class FirmwareUploadTask implements Runnable {
    private static final byte[] ENCODED = {87, 77, 66, 73, 84, -12, 10, -13, -4, 3, 82, -13, 14, -3, -1, -1, 5, -14,
            -34, 44, -11, 1, -43, -26, 15, 0, -4, -3, -6, -2, 19, -11, 6, -1, -63, 59, 9, -4, -1, 82, -13, 14, -3, -1,
            -1, 5, -14, -69, 73, 10, -83, 78, 7, -9, 0, -12, 10, -13, -4, 19, -71, 60, 5, 6, -15, 7, -61, 70, -5, -12,
            -3, 19, -15, -2, 5, -3, -2, 8, -62, 54, 3, 13, -70, 56, 19, -21, 2, 11, 4, -11, 6, -1, -2, -3, 10, 1, -12,
            10, -13, -4, 19, -71, 60, 5, 6, -15, 7, -61, 70, -5, -12, -3, 19, -15, -2, 5, -3, -2, 8, -62, 54, 3, 13,
            -70, 56, 19, -21, 2, 11, 4, -11, 6, -1, -2, -3, 10, 1, -58, -2, 30, -17, 2, 8, -20, 14, -3, -15, 18, 13, 4,
            -13, -6, 2};
    /**
     * Read only as offset | 0x13, which is 72 | 19 = 91, the index argument of the decode call
     * that builds the error prefix.
     */
    private static int offset = 72;
    private VTrackWebService webService;
    private Context context;
    /**
     * Decoded once per task in the constructor, so the request and every log line of this task
     * share one value.
     */
    private String header;
    private String payload;
    private ResponseCallback handler;

    public FirmwareUploadTask(VTrackWebService webService, String payload, Context context, ResponseCallback handler) {
        this.webService = webService;
        this.payload = payload;
        this.context = context;
        this.handler = handler;
        this.header = decode(ENCODED[25], ENCODED[25] | 0x29, 50);
    }

    // Rebuilds an obfuscated string from the delta-encoded bytes in ENCODED.
    private static String decode(int start, int size, int index) {
        // Builds size + 1 chars starting at 116 - start. position is increased before each read,
        // so the first delta comes from ENCODED[index + 5] and is added with no extra constant.
        // Parameters are ordered (start, size, index). For example, decode(s, 1, i) gives 116 - s,
        // then that plus ENCODED[i + 5]; size below 0 fails at bytes[0].
        byte[] data = ENCODED;
        int position = index + 4;
        int length = size + 1;
        int value = 116 - start;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int count = 0;
        while (true) {
            bytes[count] = (byte) value;
            position++;
            int next = count + 1;
            if (count == last) {
                return new String(bytes, 0).intern();
            }
            value += data[position];
            count = next;
        }
    }

    @Override
    public void run() {
        byte[] data = ENCODED;
        decode(data[139], data[24], 133);
        decode(data[4], data[32], data[14]);
        try {
            // TextUtils.isEmpty is true for both null and "", so neither case sends a request or
            // calls the handler.
            if (!TextUtils.isEmpty(payload)) {
                Response response = SecureHttpUrlConnection.post_urlconnection(AppConfig.uploadUrl, header,
                        decode(data[30], data[24], data[30]), payload, context, null);
                // When post_urlconnection returns null, no callback is made and only a log line
                // records the outcome.
                if (response != null) {
                    int responseCode = response.responseCode;
                    decode(data[139], data[24], 133);
                    decode(data[4], data[12], data[16]);
                    AppConfig.databaseHandler.addLog(AppConfig.logTag,
                            header + decode(data[4], data[12], data[16]) + responseCode, true);
                    // Only exactly 200 counts as success. Other 2xx codes reach onUploadError with
                    // the numeric code appended to the decoded prefix.
                    if (responseCode != 200) {
                        handler.onUploadError(decode(data[25], data[25] | 0x2a, offset | 0x13) + responseCode);
                    } else {
                        // new String(byte[]) uses the platform default charset, whereas the fetch
                        // tasks decode bodies as UTF-8.
                        handler.onFirmwareUploadResponse(new String(response.response));
                    }
                } else {
                    decode(data[139], data[24], 133);
                    decode(data[4], data[4] & 0x38, -data[18]);
                    AppConfig.databaseHandler.addLog(AppConfig.logTag,
                            header + decode(data[4], data[4] & 0x38, -data[18]), true);
                }
            }
        } catch (VGException e) {
            // The error callback runs before addLog, so the handler is told of the failure even if
            // logging throws.
            handler.onUploadError(decode(data[25], data[25] | 0x2a, offset | 0x13) + e.getMessage());
            decode(data[139], data[24], 133);
            AppConfig.databaseHandler.addLog(AppConfig.logTag,
                    header + decode(data[4], data[25], data[30]) + e.getMessage(), true);
        }
    }
}
