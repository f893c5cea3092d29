package com.caldefen.android.secure.keyboard;

/**
 * Case of the secure keyboard: lower, upper for the next key only, or caps lock.
 */
public enum CapsLockState {
	CAPS_LOCK_STATE_LOWER,
	CAPS_LOCK_STATE_UPPER,
	CAPS_LOCK_STATE_UPPER_ALL
}
