/*
 * Holds three string fields and serializes them: toJsonString puts label, value and extra under
 * keys rebuilt by decodeString and returns the JSON text. A JSONException is printed and the
 * fields put before it are still serialized.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultRecord {

    public String label;

    public String value;

    public String extra;
    private static final byte[] encodedTable = {80, 126, 61, -49, 4, 14, -19, 10, -6, 19, -10, 8, -12, 10, -6, 19, -10, 19, -1, 2, -4, -1, -7, 14, -18, 11, -4};

    
    public final String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString(encodedTable[4], -(encodedTable[12]), -encodedTable[18]).intern(), label);
            byte valueShift = encodedTable[18];
            // encodedTable[18] is -1, so the call is decodeString(1, -1, 1): 8 bytes, table reads
            // starting at index 4.
            jsonObject.put(decodeString(-valueShift, valueShift, -valueShift).intern(), value);
            byte extraShift = encodedTable[18];
            jsonObject.put(decodeString(extraShift + 1, -(encodedTable[8]), extraShift + 1).intern(), extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    
    /**
     * Returns a string of length + 7 bytes: byte 0 is 101 - 2 * seed and each later byte adds
     * encodedTable[index + 5 + j] - 1.
     */
    private static String decodeString(int length, int index, int seed) {
        byte[] bytes = encodedTable;
        int value = 101 - (seed * 2);
        int size = length + 7;
        byte[] out = new byte[size];
        int position = index + 4;
        int last = size - 1;
        int j = -1;
        while (true) {
            j++;
            out[j] = (byte) value;
            position++;
            if (j == last) {
                return new String(out, 0);
            }
            value = (value + bytes[position]) - 1;
        }
    }
}
