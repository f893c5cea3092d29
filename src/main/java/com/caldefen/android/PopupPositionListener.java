/*
 * Repositions the secure keyboard's popup once, after the anchor view's next layout change. The
 * listener removes itself on its first call. Then, if the edit text has a popup that is showing,
 * it computes a vertical position from the usable screen height and the root view's screen offset.
 * The x position and width come from VKSecureEditText helpers.
 */
package com.caldefen.android;

import android.view.View;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class PopupPositionListener implements View.OnLayoutChangeListener {
	private VKSecureEditText editText;
	private View anchorView;

	public PopupPositionListener(VKSecureEditText editText, View anchorView) {
		this.editText = editText;
		this.anchorView = anchorView;
	}

	private static final byte[] lookupBytes = new byte[] {
			78, 5, -62, -39, -12, 2, 63, -72, 11, 6,
			-20, 75, -51, -13, 10, -14, 3, 6, 5, 54,
			-69, 14, 2, -18, 3, 13, 55, -61, 6, -20,
			23, -13, 14, -17, 14, 54, -40, 11, -8, -18,
			2, -18, 3, 13, 32, -31, -5, -11, 32, -17,
			-19, 4, 11, -7, -8, 36, -18, 2, -18, 3,
			13, 26, -26, -20, 23, -13, 14, -17, 14, 68,
			-84, 2, 17, -13, -5, 7, 11, -19, 15, 21,
			-31, -1, 27, -27, 26, -19, 4, -18, 87, -83,
			16, -15, 13, 0, -9, 23, -18, 5, -16, 12,
			46, 26, 11, -7, -8, 36, -18, 2, -18, 3,
			13, 26, -26, -20, 23, -13, 14, -17, 14, 68,
			-84, 2, 17, -13, -5, 7, 11, -19, 15, 21,
			-31, -1, 27, -27, 26, -19, 4, -18, 87, -77,
			34, -26, -20, 23, -13, 14, -17, 14, 21, -23,
			0, -13, 14, -15, 76, -81, 41, 1, -4, 42,
			-17, 26, 11, -7, -8, 36, -18, 2, -18, 3,
			13, 26, -26, -20, 23, -13, 14, -17, 14, 68,
			-84, 2, 17, -13, -5, 7, 11, -19, 15, 21,
			-31, -1, 27, -27, 26, -19, 4, -18, 87, -84,
			2, 17, -13, -5, 7, 11, -19, 15, 21, -31,
			-1, 27, -27, 26, -19, 4, -18, 87, -88, 40,
			1, -4, 25, 26,

	};

	// Rebuilds a string from the delta-encoded lookup table
	private static String decodeString(int delta, int index, int len) {
		// Reading starts at 2 * index + 4, the first byte is 16 * len + 99, and the length is 63 -
		// 2 * delta; each later byte subtracts the next table entry.
		int src_pos = index + index + 4,
				char_value = len * 16 + 99,
				str_len = 63 - delta * 2 ,
				dpos = 0;
		byte[] dst = new byte[str_len];
		do {
			dst[dpos++] = (byte) char_value;
			if (dpos==str_len) return new String(dst,0);
			char_value -= lookupBytes[src_pos++];
		} while (true);
	}

	@Override
	public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Removing itself first makes it one-shot, even when the popup checks below return early,
		// so each reposition needs the listener registered again.
		anchorView.removeOnLayoutChangeListener(this);
		if (VKSecureEditText.getKeyboardPopup(editText) == null) {
			return;
		}
		if (!VKSecureEditText.getKeyboardPopup(editText).isShowing()) {
			return;
		}

		int [] location = new int[2];
		editText.getRootView().getLocationOnScreen(location);
		// Example: with a usable height of 2000, a root view top of 50 and convertDpToPixel(220)
		// returning 440, yPos is 2000 - 50 - 440 = 1510.
		final int yPos =  editText.getAppUsableScreenSize().y - location[1] - VKSecureEditText.convertDpToPixel(220.0F);
		decodeString(lookupBytes[75], lookupBytes[93], lookupBytes[93]).intern();
		decodeString(lookupBytes[157], lookupBytes[157] | 48, lookupBytes[157]).intern();
		int xPos = VKSecureEditText.getPopupX(editText, anchorView);
		decodeString(lookupBytes[75], lookupBytes[93], lookupBytes[93]).intern();
		decodeString(lookupBytes[93], lookupBytes[93] | 79, lookupBytes[157]).intern();
		int width = VKSecureEditText.getPopupWidth(editText, anchorView);
		decodeString(lookupBytes[75], lookupBytes[93], lookupBytes[93]).intern();
		decodeString(lookupBytes[9], lookupBytes[9] << 2, lookupBytes[157]).intern();
		// PopupWindow.update treats -1 as leaving that dimension unchanged, so the popup keeps its
		// current height.
		VKSecureEditText.getKeyboardPopup(editText).update(xPos, yPos, width, -1);
	}
}
