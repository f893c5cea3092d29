package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;

/**
 * Runnable that POSTs the payload; the handler gets the body on a matching status, a fixed decoded
 * string on VGException, and no call otherwise.
 */
public final class ApplicationPostTask
implements Runnable {
    private static final byte[] keyBytes = new byte[]{88, 118, 11, 106, -4, 1, -2, -54, 44, -3, -7, -6, -9, -5, 16, -14, 3, -4, -4, 1, -2, -55, 62, 12, -3, -7, -6, -9, -5, 16, -14, 3, -4, -81, 66, 10, -3, -6, 0, 12, -3, -7, -6, -9, -5, 16, -14, 3, -4, -66, 56, 6, -7, -4, -5, 27, -20, -1, 5, -23, 11, -6, -18, 15, 10, 1, -16, -9, -1, 12, -3, -7, -6, -9, -5, 16, -14, 3, -4, -50, 29, 18, 2, -12, -14, -43, 42, 6, -7, -4, -2, -6, 16, -17, -3, -1, 2, -10, -74, 77, -4, 1, -2, -54, 44, -3, -7, -6, -9, -5, 16, -14, 3, -4, -81, 81, -15, 7, -16, -7, 0};
    private VTrackWebService webService;
    private String payload;
    private Context context;
    private VTrackResponseHandler handler;

    public ApplicationPostTask(VTrackWebService vTrackWebService, String string, Context context, VTrackResponseHandler vTrackResponseHandler) {
        this.webService = vTrackWebService;
        this.payload = string;
        this.context = context;
        this.handler = vTrackResponseHandler;
    }

    // Decodes an obfuscated string from keyBytes.
    private static String decodeString(int charOffset, int indexOffset, int lengthOffset) {
        int length = 32 - lengthOffset;
        int index = indexOffset + 4;
        int current = 112 - charOffset;
        byte[] table = keyBytes;
        byte[] chars = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            chars[position] = (byte) current;
            if (position == last) {
                return new String(chars, 0).intern();
            }
            index++;
            current = current + table[index] + 3;
            position++;
        }
    }

    @Override
    public final void run() {
        try {
            byte[] table = keyBytes;
            decodeString(table[55] - 1, 49, table[14]);
            decodeString(table[23], 85, table[38]);
            // A null payload throws NullPointerException here, which the VGException handler does
            // not catch.
            Response response = SecureHttpUrlConnection.post_urlconnection(AppConfig.fetchUrl, decodeString(table[63], 64, table[35]),
                    decodeString(table[63], 34, table[14]), this.payload.toString(), this.context, null);
            // On a status without the decoded prefix the handler is not called at all.
            if (("" + response.responseCode).startsWith(decodeString(table[22], 49, 31))) {
                this.handler.onApplicationResponse(new String(response.response, StandardCharsets.UTF_8));
            }
        }
        catch (VGException vGException) {
            byte[] table = keyBytes;
            decodeString(table[55] - 1, 49, table[14]);
            decodeString(table[38], table[57], -table[93]);
            this.handler.onApplicationResponse(decodeString(32, table[23] + 1, table[35]));
            AppConfig.databaseHandler.addLog(AppConfig.logTag, vGException.getMessage(), true);
        }
    }
}
