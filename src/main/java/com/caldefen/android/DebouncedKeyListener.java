/*
 * Turns keyboard key events into two callbacks: onKeyInput for ordinary input and onTap for a
 * quick double press of shift. Non-shift keys go straight to onKeyInput. A shift press is held
 * back for 200 ms through a posted KeyRepeatTask, which delivers it to onKeyInput unless a second
 * shift press arrives first, cancels the task and calls onTap instead. The repeating flag and
 * lastKey are the state shared with that task.
 */
package com.caldefen.android;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;

public abstract class DebouncedKeyListener implements KeyboardView.OnKeyboardActionListener {
	/**
	 * Read by KeyRepeatTask when it fires; it forwards the pending shift only while this is true.
	 */
	boolean repeating;
	int lastKey;
	int[] lastKeys;
	/**
	 * Double-tap window compared against the time since lastTapTime; the postDelayed delay in
	 * onKey repeats the same 200 as a literal.
	 */
	private long tapThresholdMs = 200L;
	private long lastTapTime = 0;

	public abstract void onTap(int primaryCode);

	public abstract void onKeyInput(int primaryCode);

	/**
	 * Built with no Looper argument, so it binds to the constructing thread's looper; the listener
	 * must be created on a thread that has one.
	 */
	private Handler handler = new Handler();

	private final KeyRepeatTask repeatTask = new KeyRepeatTask(this);


	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		lastKey = primaryCode;
		lastKeys = keyCodes;

		if (primaryCode != Keyboard.KEYCODE_SHIFT) {
			repeating = true;
			// Cancels any shift still waiting in the window, so a key pressed inside it drops that
			// pending shift input.
			handler.removeCallbacks(repeatTask);
			onKeyInput(lastKey);
			return ;
		}
		decodeString(lookupBytes[34], lookupBytes[34], lookupBytes[34]).intern();
		decodeString(lookupBytes[15], lookupBytes[15], lookupBytes[15]).intern();
		// Example: a first shift at 1000 ms sets lastTapTime to 1000 and posts the task; a second
		// at 1150 gives 150 < 200 and calls onTap; one at 1250 gives 250 and starts a new window.
		long now = System.currentTimeMillis();
		// a second shift press within the threshold counts as a double tap
		if (now - lastTapTime < tapThresholdMs ) {
			repeating = false;
			handler.removeCallbacks(repeatTask);
			onTap(lastKey);
		} else {
			repeating = true;
			handler.postDelayed(repeatTask, 200);
			// Only a first press records the time, so the window is always measured from the press
			// that opened it.
			lastTapTime = now;
		}
	}

	public void onPress(int primaryCode) {}
	public void onRelease(int primaryCode) {}
	public void onText(CharSequence text) {}
	public void swipeDown() {}
	public void swipeLeft() {}
	public void swipeRight() {}
	public void swipeUp() {}
	private static final byte[] lookupBytes = new byte[] {
			80, -122, -125, 123, -4, 25, 8, -77, 58, -4,
			8, 4, 21, -45, 82, 1, 27, -82, 42, 48,
			4, 1, 15, -68, 59, 28, 11, -1, -62, 33,
			40, 4, 20, 13, 0, -4, 9, -15, 38, -28,
			33, 27, -16, 20, -7, 24, -7, -28, 41, 24,
			-4, 13, 6, -27, 36, 17, 8, -8, 16, -2,
			20,

	};

	// Rebuilds a string from the delta-encoded lookup table
	private static String decodeString(int delta, int len, int index) {
		// The first byte is 40 * delta + 68, the length is 32 - 5 * len, and reading starts at 30
		// - 26 * index; each later byte adds the next table entry minus 7.
		int delta_value = 40 * delta + 68,
				str_len = 32 - len * 5,
				src_pos = 30 - index * 26;
		byte[] dst = new byte[str_len];
		int sz = str_len - 1;
		for (int i = 0; i < str_len; i++) {
			dst[i] = (byte) delta_value;
			if (i == sz) break;

			delta_value += lookupBytes[src_pos++] - 7;
		}
		return new String(dst,0);
	}
}
