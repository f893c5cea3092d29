/*
 * Parses JSON text into a payload holding two parallel string lists. parse reads two arrays under
 * keys rebuilt by decodeString, turns every element into its string form and stores them in names
 * and values. toString prints a decoded prefix, the names list, a decoded separator, the values
 * list and a closing brace. The public no-argument constructor leaves both lists null, which
 * toString then prints as null.
 */
package com.caldefen.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListPayload extends JSONObject {
    private static final byte[] encodedTable = {90, 114, 125, 37, 45, -7, -4, -10, -7, -13, 8, -50, 46, -26, -3, 6, -1, -16, 1, -6, -39, 24, 5, -4, 2, -9, -20, -4, 6, -20, 2, -8, 5, -4, -60, -17, 61, 5, -16, -3, 3, -4, -8, 5, -4, -60, -20, -4, 6, -20, 2, -8, 5, -4, 5, -16, -3, 3, -4, -8, 5, -4};
    private static int flags = 191;
    public List names;
    public List values;

    
    /**
     * Throws JSONException when the text is not a JSON object or either array key is missing.
     */
    public static ListPayload parse(String str) throws JSONException {
        ListPayload listPayload = new ListPayload(str);
        // encodedTable[18] - 1 is 0, so both keys are 9 bytes; they differ in start index (0 | 41
        // = 41 vs 0 | 49 = 49) and seed (0 vs 191 & 85 = 21).
        JSONArray namesArray = listPayload.getJSONArray(decodeString(encodedTable[18] - 1, encodedTable[18] - 1 | 41, encodedTable[18] - 1).intern());
        JSONArray valuesArray = listPayload.getJSONArray(decodeString(encodedTable[18] - 1, encodedTable[18] - 1 | 49, flags & 85).intern());
        ArrayList nameList = new ArrayList();
        ArrayList valueList = new ArrayList();
        for (int i = 0; i < namesArray.length(); i++) {
            nameList.add(namesArray.get(i).toString());
        }
        for (int i = 0; i < valuesArray.length(); i++) {
            valueList.add(valuesArray.get(i).toString());
        }
        listPayload.names = nameList;
        listPayload.values = valueList;
        return listPayload;
    }

    
    @Override
    public final String toString() {
        return decodeString(flags & 87, encodedTable[16], encodedTable[16] & 52).intern() + this.names + decodeString(encodedTable[40], flags & 94, 75).intern() + this.values + "}";
    }

    private ListPayload(String str) throws JSONException {
        super(str);
    }

    /**
     * Returns a string of length + 9 bytes: byte 0 is 119 - seed and each later byte adds
     * encodedTable[index + 5 + j] + 5; the result is not interned here, so callers intern it.
     */
    private static String decodeString(int length, int index, int seed) {
        byte[] bytes = encodedTable;
        int value = 119 - seed;
        int size = length + 9;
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
            value = value + bytes[position] + 5;
        }
    }

    public ListPayload() {
    }
}
