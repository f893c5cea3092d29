/*
 * Moves a VKSecureEditText up so that its keyboard container does not cover it. It compares the
 * field's on-screen position with the container's top and scrolls the field's content by the
 * overlap. If the container is absent or reports a top of zero, it does nothing.
 */
package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class ScrollAdjustTask implements Runnable {
	private VKSecureEditText editText;

	public ScrollAdjustTask(VKSecureEditText editText) {
		this.editText = editText;
	}

	private static final byte[] lookupBytes = new byte[] {
			124, -80, 107, -34, 10, -8, -9, 35, -19, 1,
			-19, 2, 12, 25, -27, -21, 22, -14, 13, -18,
			13, 67, -69, -12, 78, -85, 1, 16, -14, -6,
			6, 10, -20, 14, 20, -18, -18, 12, -10, -7,
			29, -20, 3, -19, 86, -69, -6, 2, -1, 15,
			-12, -12, -10, 15, 42, 25, -13, 1, 62, -73,
			10, 5, -21, 74, -52, -14, 9, -15, 2, 5,
			4, 53, -70, 13, 1, -19, 2, 12, 54, -62,
			5, -21, 22, -14, 13, -18, 13, 53, -41, 10,
			-9, -19, 1, -19, 2, 12, 31, -32, -6, -12,
			31, -18, -20, 3, 10, -8, -9, 35, -19, 1,
			-19, 2, 12, 25, -27, -21, 22, -14, 13, -18,
			13, 67, -69, -12, 78, -85, 1, 16, -14, -6,
			6, 10, -20, 14, 20, -18, -18, 12, -10, -7,
			29, -20, 3, -19, 60, 25,

	};

	// Rebuilds a string from the delta-encoded lookup table
	private static String decodeString(int offset, int str_len, int delta) {
		int src_pos = offset + 4,
				char_value = 115 - 16 * delta,
				dpos = -1,
				len = str_len * 2 + 43,
				last_sz = len-1;
		byte[] dst = new byte[len];
		do {
			dst[++dpos] = (byte) char_value;
			if (dpos==last_sz) break;
			char_value = char_value - lookupBytes[++src_pos] - 1;
		} while (true);
		return new String(dst,0);
	}

	@Override
	public final void run() {
		decodeString(51, lookupBytes[42], lookupBytes[9]).intern();
		decodeString(99, lookupBytes[9]-1, lookupBytes[9] - 1).intern();
		// Without a keyboard container nothing can overlap the field, so no scroll is needed.
		if (VKSecureEditText.getKeyboardContainer(editText) == null) {
			return;
		}

		int [] location = new int[2];
		editText.getLocationOnScreen(location);
		int editTextY = location[1];

		int [] containerLocation = new int[2];
		VKSecureEditText.getKeyboardContainer(editText).getLocationOnScreen(containerLocation);
		int layoutY = containerLocation[1];
		// A container top of zero ends the run without scrolling.
		if (layoutY == 0) {
			return;
		}
		// The result is the field's bottom edge minus the container's top. For example, a field at
		// y 900 with height 100 and a container at y 950 gives 900 - (950 - 100) = 50, so the
		// content scrolls by -50.
		final int visibleY = editTextY - (layoutY - editText.getHeight());
		decodeString(51, lookupBytes[42], lookupBytes[9]).intern();
		decodeString(lookupBytes[48], lookupBytes[61], lookupBytes[61] - 5).intern();

		// the field reaches below the keyboard's top edge: shift it up by the overlap
		if (visibleY > 0) {
			VKSecureEditText.scrollContent(editText, -visibleY);
		}
	}
}
