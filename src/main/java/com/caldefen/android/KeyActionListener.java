package com.caldefen.android;

/**
 * Hears about the special keys of the secure keyboard; enter (10) is reported before the field
 * runs its editor action.
 */
public interface KeyActionListener {
	void onSpecialKeyClicked(int keyCode);
}
