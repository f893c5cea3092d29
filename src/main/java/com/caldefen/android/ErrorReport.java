package com.caldefen.android;

import android.os.Build;
import android.text.format.Time;

import com.caldefen.android.internal.vguard.util.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReport extends org.json.JSONObject {
	private static final byte[] encoded = {90, 114, 125, 37, 31, -21, 0, 6, 7, -4, -19, 0, 0, -1, -21, 0, 6, 7, -4, -19, 0, 0,
			2, -31, 13, 11, -1, -21, 0, 6, -25, 28, -19, 0, 0, 2, -1, 15, -15, -8, 0, -26, 32, -13, -1, 5, -1, 15, -15,
			-8, 0, -19, 19, 2, -10, 12, -1, -21, 10, 1};

	// Decodes an obfuscated string from the encoded table.
	private static String decode(int start, int offset, int length) {
		int index = 46 - length;
		int value = 115 - offset;
		int size = 15 - start;
		byte[] bs = new byte[size];
		int last = size - 1;
		int pos = 0;
		while (true) {
			bs[pos] = (byte) value;
			if (pos == last) {
				return new String(bs, 0).intern();
			}
			pos++;
			value = value + encoded[index] + 2;
			index++;
		}
	}

	public static org.json.JSONObject buildReport(Throwable cause) {
		try {
			org.json.JSONObject errorJson = new org.json.JSONObject();
			Throwable throwable = rootCause(cause);
			String sandBoxName = Utility.getSandboxName();
			Time now = new Time(Time.getCurrentTimezone());
			now.setToNow();
			long timestamp = now.toMillis(false);
			errorJson.put(decode(encoded[24], -encoded[9], encoded[25]), Integer.toString(2));
			errorJson.put(decode(encoded[58], -encoded[9], 24), Build.VERSION.RELEASE);
			errorJson.put(decode(-encoded[9], encoded[37], encoded[58]), sandBoxName);
			errorJson.put(decode(encoded[6], encoded[37], encoded[6]), timestamp);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			String stackString = sw.toString();
			if(stackString.length() > 1000){
				stackString = stackString.substring(0,1000);
			}
			errorJson.put(decode(encoded[45], encoded[6], encoded[6] | 0x14), stackString);
			org.json.JSONObject json = new org.json.JSONObject();
			json.put(decode(encoded[45], encoded[6], encoded[6] | 0x21), errorJson);
			return json;
		} catch(JSONException e) {
			decode(encoded[45], encoded[42], encoded[42] | 0xa);
			decode(encoded[45], encoded[42], encoded[42] | 0xa);
			return null;
		}

	}

	private static Throwable rootCause(Throwable t) {
		Throwable cause = t.getCause();
		if (cause == null || t == cause) {
			return t;
		}

		return rootCause(cause);
	}
}
