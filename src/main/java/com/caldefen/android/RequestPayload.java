/*
 * Builds the request body: create puts its eight string arguments into a new plain JSONObject, not
 * a RequestPayload, under keys rebuilt by decodeString from the byte table. On Android, putting a
 * null value removes that key, so null arguments leave their keys out.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestPayload extends JSONObject
{

    private static final byte[] encodedTable = new byte[] {
        125, 5, -64, 1, 11, -4, -3, 13, -17, -10, -2, -21, 33,
        -13, -15, -9, -3, 5, 2, -15, -7, -1, -8, 9, -21, 9, -2,
        -7, -13, -1, -1, -11, -32, 23, 0, -33, 11, 9, 0, -3, 13,
        -17, -10, -2, -28, 30, -15, -3, 3
    };

    /**
     * Returns an interned string of length + 2 bytes: byte 0 is seed + 97 and each later byte adds
     * encodedTable[39 - offset + j] + 4, wrapping within a byte.
     */
    private static String decodeString(int seed, int length, int offset) {
        int size = length + 2;
        byte value = (byte) (seed + 97);
        byte[] bytes = encodedTable;
        int i = size;
        int index = 39 - offset;
        byte[] out = new byte[size];
        int j = 0;
        while (true) {
            out[j] = value;
            if (j + 1 == i) {
                return new String(out, 0).intern();
            }
            int v = index + j;
            value = (byte) (value + bytes[v] + 4);
            j++;
        }
    }

    public static JSONObject create(String payloadID, String userName, String guid, String applicationID, String service,
                                    String shortSign, String payload, String clientHash) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // encodedTable[3] is 1, so this key is 3 bytes long, read from index 39 - (1 | 34) = 4
        // onward.
        jsonObject.put(decodeString(encodedTable[34], encodedTable[3], encodedTable[3] | 34), payloadID);
        jsonObject.put(decodeString(-encodedTable[11], encodedTable[3], -encodedTable[14]), userName);
        jsonObject.put(decodeString(encodedTable[7] + 1, encodedTable[48], encodedTable[1]), guid);
        jsonObject.put(decodeString(encodedTable[7] + 1, encodedTable[34], encodedTable[3]), applicationID);
        jsonObject.put(decodeString(-encodedTable[22], -encodedTable[22], -encodedTable[22] | 16), service);
        jsonObject.put(decodeString(-encodedTable[14], -encodedTable[20], encodedTable[7]), shortSign);
        jsonObject.put(decodeString(encodedTable[48], -encodedTable[22], encodedTable[12]), payload);
        jsonObject.put(decodeString(encodedTable[48], encodedTable[23], encodedTable[34]), clientHash);
        return jsonObject;
    }
}
