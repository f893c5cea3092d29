/*
 * Response handler created for one HttpRequest that ProcessHttpRequestIntentService processes,
 * with one callback for each kind of response. Each callback decodes strings from the shared
 * table, but only onThreatReportResponse changes state, by removing its request from the database.
 * The other five callbacks leave the database untouched.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;

public final class ResponseCallbackHandler implements VTrackResponseHandler {

    private final static byte[] encodedBytes={49,38,124,113,-2,-28,21,-3,6,-14,18,0,-4,-14,-20,18,13,-4,-2,-2,4,-15,-2,-46,46,-1,-5,-4,-7,-3,18,-12,5,-2,-29,18,13,-4,-2,-2,4,-15,33,-4,-13,1,13,-1,-44,43,-1,-5,-31,18,11,3,-17,13,0,-44,36,5,-16,8,5,-34,17,12,3,-14,-7,1,-2,-31,33,-4,-10,2,2,-8,-20,18,13,-4,-2,-2,4,-15,-2,-41,34,8,-6,9,-23,16,-14,-20,18,13,-4,-2,-2,4,-15,-2,-28,32,-20,1,7,8,-3,-18,1,1,-20,18,13,-4,-2,-2,4,-15,-2,-27,19,9,-14,-5,18,-35,18,10,-2,2,1,-35,18,13,-4,-2,-2,4,-15};

    /**
     * The database and request pair is what onThreatReportResponse uses to delete the stored
     * request once a threat report response arrives.
     */
    private DatabaseHandler database;
    private HttpRequest request;
    private ProcessHttpRequestIntentService service;

    public ResponseCallbackHandler(ProcessHttpRequestIntentService service
            , DatabaseHandler database
            , HttpRequest request) {
        this.service = service;
        this.database = database;
        this.request = request;
    }

    /**
     * Builds size + 17 characters, so size 0 yields 17; the first is 111 - seed * 31 and each next
     * one adds table[index] + 1, with index starting at 124 - offset and advancing after each
     * read. The hibyte 0 String constructor keeps each character from 0 to 255, and the result is
     * interned.
     */
    private static String decodeString(int seed, int size, int offset) {
        int index = 124 - offset;
        int value = 111 - seed * 31;
        int length = size + 17;
        byte[] table = encodedBytes;
        byte[] res = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            res[pos] = (byte) value;
            if (pos == last) {
                return new String(res, 0).intern();
            }
            pos++;
            value = value + table[index] + 1;
            index++;
        }
    }

    @Override
    public final void onApplicationResponse(String response) {
        byte[] table = encodedBytes;
        decodeString(table[45], -table[9], 82);
        byte seed = table[11];
        byte size = table[20];
        decodeString(seed, size, size | 0x62);
    }

    @Override
    public final void onFirmwareResponse(String response) {
        byte[] table = encodedBytes;
        decodeString(table[45], -table[9], 82);
        decodeString(table[11], table[45], table[60]);
    }

    @Override
    public final void onProfileResponse(String response) {
        byte[] table = encodedBytes;
        decodeString(table[45], -table[9], 82);
        byte seed = table[11];
        decodeString(seed, seed, seed | 0x34);
    }

    @Override
    public final void onSignatureResponse(String response) {
        byte[] table = encodedBytes;
        decodeString(table[45], -table[9], 82);
        decodeString(table[11], table[77], 120);
    }

    @Override
    public final void onStacktraceResponse(String response) {
        byte[] table = encodedBytes;
        decodeString(table[45], -table[9], 82);
        decodeString(table[11], table[55], table[126]);
    }

    @Override
    public final void onThreatReportResponse(String response) {
        byte[] table = encodedBytes;
        decodeString(table[45], -table[9], 82);
        byte seed = table[11];
        decodeString(seed, table[32], seed);
        // Removal happens only after a threat report response arrives, so a request whose callback
        // never fires stays in the database.
        this.database.removeRequest(this.request);
    }
}
