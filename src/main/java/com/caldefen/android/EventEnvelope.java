/*
 * Builds a nested JSON event: create fills an inner object with the event id, parent id, session
 * id, event name, current time in milliseconds and attempt number, then stores that object under
 * one key of a new envelope. Every key is rebuilt on each call by decodeString from the static
 * byte table, so table entries used as arguments must keep their values.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventEnvelope extends JSONObject
{

    private EventEnvelope()
    {
        super();
    }

    static private final byte[] encodedTable = new byte[] {
        120, -62, 103, -66, 26, 11, -18, 33, 9, 18, -2, 30, 6,
        14, 18, -38, 36, 29, 0, 26, 11, -6, 24, 23, 9, 14, -4,
        24, 22, -37, 38, 15, 26, 11, 7, 8, 5, 9, 30, 0, 17, 10,
        12, 28, -2, 5, 13, -6, 32, 15, 3, 25, 12, -8, 23, 14
    };
    private static int flags = 129;

    /**
     * Returns an interned string of 16 - length bytes: byte 0 is seed + 97 and each later byte
     * adds encodedTable[offset + 4 + j] - 11 to the one before, each byte becoming one char with a
     * zero high byte. Length must stay below 16, since 16 gives an empty array that the first
     * write overruns.
     */
    private static String decodeString(int length, int seed, int offset) {
        int value = seed + 97;
        byte[] bytes = encodedTable;
        int i = 16 - length;
        int index = offset + 4;
        byte[] out = new byte[i];
        int j = 0;
        int limit = i - 1;
        while (true) {
            out[j] = (byte) value;
            if (j == limit) {
                return new String(out, 0).intern();
            }
            int v = index + j;
            value = (value + bytes[v]) - 11;
            j++;
        }
    }

    public static EventEnvelope create(String eventId, String parentEventID, String sessionID, String eventName, int attemptNumber) throws JSONException {
        JSONObject eventData = new JSONObject();
        eventData.put(decodeString(encodedTable[46], encodedTable[18], encodedTable[31]), eventId);
        eventData.put(decodeString(encodedTable[13], encodedTable[13], encodedTable[43] - 1), parentEventID);
        eventData.put(decodeString(encodedTable[18], encodedTable[18], encodedTable[18]), sessionID);
        int shortSign = encodedTable[46];
        eventData.put(decodeString(shortSign, encodedTable[28] - 1, encodedTable[40]), eventName);
        // flags & 7 is 129 & 7 = 1, so this key is 15 bytes long.
        eventData.put(decodeString(flags & 7, encodedTable[50], encodedTable[30]), System.currentTimeMillis());
        eventData.put(decodeString(encodedTable[34], -encodedTable[10], -encodedTable[10] | 17), attemptNumber);

        EventEnvelope eventEnvelope = new EventEnvelope();
        eventEnvelope.put(decodeString(encodedTable[36], encodedTable[18], encodedTable[43]), eventData);
        return eventEnvelope;
    }
}
