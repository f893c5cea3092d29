package com.caldefen.android;

import android.text.TextUtils;

public final class KeyValuePair {
	private static final byte[] encoded = {29, 7, -101, 90, 25, -24};

	public String key = decode(0, 0, 0).intern();
	public String value = decode(0, 0, 0).intern();
	public boolean enabled = false;

	public KeyValuePair(String key, String val, boolean enabled) {
		this.key = key;
		if(!TextUtils.isEmpty(val)) {
			this.value = val;
		}
		this.enabled = enabled;
	}

	// Decodes the obfuscated default string; the arguments are not used.
	private static String decode(int start, int offset, int length) {
		byte[] bs = new byte[3];
		int value = 78;
		int index = 4;
		int pos = 0;
		while (true) {
			bs[pos] = (byte) value;
			if (++pos == 3) {
				return new String(bs, 0);
			}
			int step = -encoded[index];
			index++;
			value = value + step - 6;
		}
	}

}
