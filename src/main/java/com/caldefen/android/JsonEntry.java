package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One name/value pair, written as a two-key JSON object. org.json drops a key whose value is null.
 */
public final class JsonEntry {
	private static final byte[] keyBytes = {
		102, -11, -31, 38, -1, -17, 13, 6, -2, 6, -10, 5, -18, 2, -1, 5, 2, 8, -13, 19, -10, 5
	};

	// Builds a string from the deltas stored in keyBytes
	private final static String decode(int keyIndex, int offset, int skew){
		// Output length is 2 * keyIndex + 9. The first char is 100 - skew, and each later char
		// subtracts keyBytes entries starting at offset + 5.
		int len = (keyIndex * 2) + (8 + 1);
		int k = 100 - skew, s = offset + 4;
		byte[] chars = new byte[len];
		for(int i = 0; ; ) {
			s++;
			chars[i++] = (byte)k;
			if (i == len) {
				return new String(chars, 0);
			}
			k -= keyBytes[s];
		}
	}

	public String name;
	public String value;

	public final String toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(decode(0-keyBytes[4], (0-keyBytes[4])|6, 0-keyBytes[4]).intern(), name);
			jsonObject.put(decode(keyBytes[4]+1, keyBytes[4], keyBytes[4]+1).intern(), value);
		} catch (JSONException e) {
			e.printStackTrace();
		} return jsonObject.toString();
	}
}
