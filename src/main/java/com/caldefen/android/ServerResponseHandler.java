/*
 * Receives the server's replies to application, firmware, profile, signature, stacktrace and
 * threat report requests and records each twice: as an entry in AppConfig's database log under
 * VGuardCore.TAG, and through VosLogger.info after two fixed strings. Every message is rebuilt by
 * decode from the static byte table; only the threat report message includes the response text.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;

final class ServerResponseHandler implements VTrackResponseHandler {

    private VGuardCore owner;

    ServerResponseHandler(VGuardCore owner) {
        this.owner = owner;
    }

    @Override
    public void onApplicationResponse(final String response) {
        final byte[] data = encodedBytes;
        // decode(228, 2, 1) builds this message as 57 chars from entries 233 to 288; the identical
        // string is logged again on the next line.
        AppConfig.databaseHandler.addLog(VGuardCore.TAG, decode(228, data[39], data[26]), true);
        // The first two VosLogger arguments are the same in every handler: decode(118, 1, 54)
        // gives 4 chars from entries 123 to 125, and decode(106, 0, 45) gives 13 chars from
        // entries 111 to 122.
        VosLogger.info(decode(118, data[26], 54), decode(106, data[6], -data[2]), decode(228, data[39], data[26]), true);
    }

    @Override
    public void onFirmwareResponse(final String response) {
        final byte[] data = encodedBytes;
        AppConfig.databaseHandler.addLog(VGuardCore.TAG, decode(data[217], data[39], data[51]), true);
        VosLogger.info(decode(118, data[26], 54), decode(106, data[6], -data[2]), decode(data[217], data[39], data[51]), true);
    }

    @Override
    public void onProfileResponse(final String response) {
        final byte[] data = encodedBytes;
        // With length = data[19] = 5, the message is 53 chars from entries 126 to 177.
        AppConfig.databaseHandler.addLog(VGuardCore.TAG, decode(121, data[39], data[19]), true);
        VosLogger.info(decode(118, data[26], 54), decode(106, data[6], -data[2]), decode(121, data[39], data[19]), true);
    }

    @Override
    public void onSignatureResponse(final String response) {
        final byte[] data = encodedBytes;
        AppConfig.databaseHandler.addLog(VGuardCore.TAG, decode(52, data[39], data[95]), true);
        VosLogger.info(decode(118, data[26], 54), decode(106, data[6], -data[2]), decode(52, data[39], data[95]), true);
    }

    @Override
    public void onStacktraceResponse(final String response) {
        final byte[] data = encodedBytes;
        // Here length and j are both data[39] = 2, giving 56 chars from entries 178 to 232.
        AppConfig.databaseHandler.addLog(VGuardCore.TAG, decode(173, data[39], data[39]), true);
        VosLogger.info(decode(118, data[26], 54), decode(106, data[6], -data[2]), decode(173, data[39], data[39]), true);
    }

    @Override
    public void onThreatReportResponse(final String response) {
        final byte[] data = encodedBytes;
        // The decoded prefix, 58 chars from entries 289 to 345, is followed by the raw response
        // text in both logs.
        AppConfig.databaseHandler.addLog(VGuardCore.TAG, decode(284, data[39], data[6]) + response, true);
        VosLogger.info(decode(118, data[26], 54), decode(106, data[6], -data[2]), decode(284, data[39], data[6]) + response, true);
    }

    private static final byte[] encodedBytes = {94, 95, -45, -42, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -76, 26, -19, -9, 14, 5, -2, 28, -36, -5, 16, -6, 1, 27, -18, -13, 44, -24, -12, 11, -7, 8, -12, 83, -78, 2, 41, -34, -8, 6, -9, 23, -16, 14, 20, -18, -13, 4, 2, 2, -4, 15, 44, -30, -3, 0, 85, -85,
    74, -65, -3, 58, 27, -76, 26, -19, -9, 14, 5, -2, 28, -36, -5, 16, -6, 1, 27, -18, -13, 44, -24, -12, 11, -7, 8, -12, 83, -78, 2, 28, -21, 3, -6, 14, -18, 0, 4, 14, 20, -18, -13, 4, 2, 2, -4, 15, 44, 16, -45, 21, -16, 15, 24, -19, -12, 14, -5, 3, -12, -15, 3, -12, -30, -3, 0, 85,
    -85, 74, -65, -3, 58, 27, -76, 26, -19, -9, 14, 5, -2, 28, -36, -5, 16, -6, 1, 27, -18, -13, 44, -24, -12, 11, -7, 8, -12, 83, -78, 2, 31, -33, 4, 10, -2, -2, 8, 20, -18, -13, 4, 2, 2, -4, 15, 44, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -76, 26, -19, -9, 14, 5, -2, 28, -36, -5,
    16, -6, 1, 27, -18, -13, 44, -24, -12, 11, -7, 8, -12, 83, -78, 2, 28, -32, 20, -1, -7, -8, 3, 18, -1, -1, 20, -18, -13, 4, 2, 2, -4, 15, 44, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -76, 26, -19, -9, 14, 5, -2, 28, -36, -5, 16, -6, 1, 27, -18, -13, 44, -24, -12, 11, -7, 8, -12,
    83, -78, 2, 46, -46, 1, 5, 4, 7, 3, -18, 12, -5, 2, 29, -18, -13, 4, 2, 2, -4, 15, 44, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -76, 26, -19, -9, 14, 5, -2, 28, -36, -5, 16, -6, 1, 27, -18, -13, 44, -24, -12, 11, -7, 8, -12, 83, -78, 2, 27, -19, -9, 14, 5, -18, 35, -18, -10, 2, -2, -1, 35, -18, -13, 4, 2, 2, -4, 15, 44 };

    /**
     * Builds 58 - length chars: the first from 86 - j * 3, each next one by subtracting the table
     * entry at the running index, starting at i + 5, and adding 1. The result is interned, so each
     * handler's repeated call returns the same String instance.
     */
    private static String decode(final int i, final int j, final int length) {
        int k = i + 4;
        final byte[] encodedBytes = ServerResponseHandler.encodedBytes;
        int c = 86 - j * 3;
        final byte[] array = new byte[58 - length];
        int j2 = 0;
        final int n = array.length - 1;
        while (true) {
            array[j2] = (byte) c;
            if (j2 == n) {
                break;
            }
            ++k;
            c = c - encodedBytes[k] + 1;
            ++j2;
        }
        return new String(array, 0).intern();
    }
}
