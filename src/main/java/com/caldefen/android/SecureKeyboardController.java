/*
 * Builds the KeyboardView for a VKSecureEditText and turns its key presses into edits on that
 * field. createKeyboardView picks layouts from the field's input class: a letter keyboard and two
 * symbol keyboards for text, or a numeric pad for number, date/time and phone fields. It must run
 * before onTap or onKeyInput, which read keyboardView. Key handling depends on which keyboard
 * object is showing, compared by identity. capsLockState records whether shift applies to one key
 * or stays on, and enter is reported to the KeyActionListener and then run as the field's IME
 * action.
 */
package com.caldefen.android;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;

import com.caldefen.android.secure.keyboard.CapsLockState;
import com.caldefen.android.secure.keyboard.VKSecureEditText;
import com.caldefen.android.secure.keyboard.VKeySecureKeypad;

import java.util.Collections;

public final class SecureKeyboardController extends DebouncedKeyListener {

	private final VKSecureEditText editText;
	private final Context context;
	private final boolean shuffleNumbers;
	/**
	 * Only the keyboards for the field's input class are created, and the others stay null.
	 * currentKeyboard is re-read from the view before each use.
	 */
	private Keyboard upperKeyboard, lowerKeyboard, numbersKeyboard,
			symbolsKeyboard, symbols2Keyboard, currentKeyboard;
	private KeyboardView keyboardView;
	/**
	 * UPPER is a one-shot shift that resetCapsLock clears after the next key. UPPER_ALL keeps
	 * capitals on and decides whether the symbol keyboards return to the capital layout.
	 */
	public CapsLockState capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
	private KeyActionListener listener;

	/*
	    STATIC CONSTANTS
	     */
	private static final int KEYCODE_ENTER = 10;

	private static final byte[] lookupBytes2 = new byte[] {
			13, -17, -17, -124, -1, 40, -45, -8, 17, -12,
			5, 15, -15, -17, 24, 9, -28, -22, 61, -29,
			-2, 9, -15, 47, -45, -2, 74, -86, 3, 77,
			-78, -5, -10, 16, -15, 9, -2, -28, -22, 21,
			-15, 12, -19, 12, 12, -21, 2, -20, -1, 22,
			9, -28, -22, 87, -79, 40, -32, -17, -5, 37,
			-37, 10, -10, 22, -35, 17, -21, 13, 41, -1,
			22, 9, -28, -22, 61, 9, -26, 8, -8, -1,
			19, -12, -7, 6, -8, 9, -21, 13, -15, -5,
			-10, 16, -15, 80, -86, 3, 77, -55, -29, -2,
			9, -15, 47, -45, -2,

	};

	// Rebuilds an interned string from the delta-encoded lookup table
	private static String decodeString(int delta, int offset, int length) {
		int src_pos = offset + 4,
				char_value = delta + 85,
				str_len = length + 7,
				dpos = 0;
		byte[] dst = new byte[str_len];
		do {
			dst[dpos++] = (byte) char_value;
			if (dpos==str_len) return new String(dst,0).intern();
			char_value -= lookupBytes2[src_pos++] + 2;
		} while (true);
	}

	/**
	 * Character codes of '0' to '9', indexed by digit value, so a shuffled key gets the code that
	 * matches its new label.
	 */
	private static final int[] digitCodes = {
			48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };

	/**
	 * The caps state given here decides whether a text field opens on the capital or the
	 * lower-case letter keyboard.
	 */
	public SecureKeyboardController(VKSecureEditText editText, boolean shuffleNumbers, KeyActionListener keyActionListener, CapsLockState capsLockState) {
		this.editText = editText;
		this.context = editText.getContext();
		this.shuffleNumbers = shuffleNumbers;
		listener = keyActionListener;
		this.capsLockState = capsLockState;
	}

	public final KeyboardView createKeyboardView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(decodeString(lookupBytes2[14] - 1, 71, lookupBytes2[77]));

		if (inflater != null) {
			keyboardView = (KeyboardView) inflater.inflate(VKeySecureKeypad.VKSecureKeyboardLayout, null);
		}

		keyboardView.setPreviewEnabled(false);

		// Only the class bits of the input type are kept, so variation and flag bits such as a
		// password variation do not change the keyboard chosen.
		int inputType = editText.getInputType() & InputType.TYPE_MASK_CLASS;

		switch (inputType) {
			case InputType.TYPE_CLASS_TEXT:
				lowerKeyboard = new Keyboard(context, VKeySecureKeypad.qwertyLayout);
				upperKeyboard = new Keyboard(context, VKeySecureKeypad.qwertyCapsLayout);
				symbolsKeyboard = new Keyboard(context, VKeySecureKeypad.numbersSymbolsLayout);
				symbols2Keyboard = new Keyboard(context, VKeySecureKeypad.numbersSymbolsLayout2);

				if (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER || capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER_ALL) {
					keyboardView.setKeyboard(upperKeyboard);
				} else {
					keyboardView.setKeyboard(lowerKeyboard);
				}
				break;

			case InputType.TYPE_CLASS_NUMBER:
			case InputType.TYPE_CLASS_DATETIME:
			case InputType.TYPE_CLASS_PHONE:
				numbersKeyboard = new Keyboard(context, VKeySecureKeypad.numbersLayout);
				keyboardView.setKeyboard(numbersKeyboard);
				// Shuffling must follow setKeyboard, because shuffleNumberKeys rewrites keys only
				// while the view is showing numbersKeyboard.
				if (shuffleNumbers) {
					shuffleNumberKeys();
				}
				break;
		}
		currentKeyboard = keyboardView.getKeyboard();
		// From here on, presses on the view are delivered to this object.
		keyboardView.setOnKeyboardActionListener(this);
		return keyboardView;
	}

	/**
	 * Shift on the lower keyboard switches to capitals in the sticky UPPER_ALL state; shift on any
	 * other keyboard returns to lower case.
	 */
	@Override
	public final void onTap(int primaryCode) {
		decodeString(-lookupBytes2[4], -lookupBytes2[4] | 0x1e, -lookupBytes2[82]);
		decodeString(-lookupBytes2[76], lookupBytes2[4] + 1, lookupBytes2[15]);
			currentKeyboard = keyboardView.getKeyboard();

		if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			if (currentKeyboard == lowerKeyboard) {
				decodeString(-lookupBytes2[4], -lookupBytes2[4] | 0x1e, -lookupBytes2[82]);
				decodeString(lookupBytes2[14] - 1, 85, lookupBytes2[61]);
				keyboardView.setKeyboard(upperKeyboard);
				capsLockState = CapsLockState.CAPS_LOCK_STATE_UPPER_ALL;
			} else {
				decodeString(-lookupBytes2[4], -lookupBytes2[4] | 0x1e, -lookupBytes2[82]);
				decodeString(lookupBytes2[4] + 1, lookupBytes2[11], lookupBytes2[61]);
				keyboardView.setKeyboard(lowerKeyboard);
				capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
			}
		}
	}

	/**
	 * Dispatches a code by the keyboard currently shown: control codes switch keyboards, run enter
	 * or send a delete key event, and any other code is inserted as its character.
	 */
	@Override
	public final void onKeyInput(int primaryCode) {
		decodeString(-lookupBytes2[4], -lookupBytes2[4] | 0x1e, -lookupBytes2[82]);
		decodeString(-lookupBytes2[76], 65, lookupBytes2[4] + 1);
		decodeString(-lookupBytes2[4], -lookupBytes2[4] | 0x1e, -lookupBytes2[82]);
		decodeString(-lookupBytes2[76], 44, lookupBytes2[11]);
		currentKeyboard = keyboardView.getKeyboard();
		if (currentKeyboard == lowerKeyboard) {
			switch(primaryCode) {
				case Keyboard.KEYCODE_SHIFT:
					keyboardView.setKeyboard(upperKeyboard);
					// Unlike onTap, shift here sets the one-shot UPPER state. For example, after
					// shift then 'a', "A" is inserted and resetCapsLock drops back to the lower
					// keyboard.
					capsLockState = CapsLockState.CAPS_LOCK_STATE_UPPER;
					break;

				case Keyboard.KEYCODE_MODE_CHANGE:
					keyboardView.setKeyboard(symbolsKeyboard);
					break;

				case KEYCODE_ENTER:
					handleEnter();
					break;

				case Keyboard.KEYCODE_DELETE:
					// Deletion is sent to the field as a DEL key-down event rather than by editing
					// the text directly.
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					break;

				default:
					// text
					String string = String.valueOf((char) primaryCode);
					editText.addText(string);
					break;
			}
			// This also runs after lower-keyboard keys, but it acts only when the capital keyboard
			// is showing.
			resetCapsLock(primaryCode);
		} else if (currentKeyboard == upperKeyboard) {
			switch(primaryCode) {
				case Keyboard.KEYCODE_SHIFT:
					keyboardView.setKeyboard(lowerKeyboard);
					break;
				case Keyboard.KEYCODE_MODE_CHANGE:
					keyboardView.setKeyboard(symbolsKeyboard);
					break;
				case KEYCODE_ENTER:
					handleEnter();
					break;
				case Keyboard.KEYCODE_DELETE:
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					break;
				default:
					// text
					String string = String.valueOf((char) Character
							.toUpperCase(primaryCode));
					editText.addText(string);
					break;
			}
			resetCapsLock(primaryCode);
		} else if (currentKeyboard == symbolsKeyboard) {
			switch(primaryCode) {
				case Keyboard.KEYCODE_MODE_CHANGE:
					// Leaving the symbols returns to capitals only in the sticky UPPER_ALL state;
					// a one-shot UPPER comes back as lower case.
					if (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER_ALL) {
						keyboardView.setKeyboard(upperKeyboard);
					} else {
						keyboardView.setKeyboard(lowerKeyboard);
					}
					break;
				case Keyboard.KEYCODE_SHIFT:
					// Shift flips between the two symbol pages, and the second page flips back the
					// same way.
					keyboardView.setKeyboard(symbols2Keyboard);
					break;

				case KEYCODE_ENTER:
					handleEnter();
					break;

				case Keyboard.KEYCODE_DELETE:
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					break;

				default:
					// text
					String string = String.valueOf((char) primaryCode);
					editText.addText(string);
					break;
			}
		} else if (currentKeyboard == symbols2Keyboard) {
			switch(primaryCode) {
				case Keyboard.KEYCODE_MODE_CHANGE:
					if (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER_ALL) {
						keyboardView.setKeyboard(upperKeyboard);
					} else {
						keyboardView.setKeyboard(lowerKeyboard);
					}
					break;
				case Keyboard.KEYCODE_SHIFT:
					keyboardView.setKeyboard(symbolsKeyboard);
					break;

				case KEYCODE_ENTER:
					handleEnter();
					break;

				case Keyboard.KEYCODE_DELETE:
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					break;

				default:
					// text
					String string = String.valueOf((char) primaryCode);
					editText.addText(string);
					break;
			}
		} else if (currentKeyboard == numbersKeyboard) {
			// The numeric pad treats only enter and delete as special; every other code is
			// inserted as a character.
			switch(primaryCode) {
				case KEYCODE_ENTER:
					handleEnter();
					break;
				case Keyboard.KEYCODE_DELETE:
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					break;
				default:
					// text
					String string = String.valueOf((char) primaryCode);
					editText.addText(string);
					break;
			}

		}
	}

	/**
	 * The listener is told first. Then the action bits of the field's IME options go to
	 * onEditorAction, so a field set to IME_ACTION_DONE runs its done action.
	 */
	private void handleEnter() {
		listener.onSpecialKeyClicked(KEYCODE_ENTER);

		int action = (editText.getImeOptions()) & EditorInfo.IME_MASK_ACTION;
		editText.onEditorAction(action);
	}

	/**
	 * Gives each digit key on the numeric pad a distinct digit from 0 to 9. A digit is drawn at
	 * random from those left, removed from the bag, and written both as the key's label and,
	 * through digitCodes, as its code. For example, a key drawn 7 gets label "7" and code 55.
	 */
	private void shuffleNumberKeys() {
		DigitBag digitBag = new DigitBag();
		for (int i = 0; i <= 9; i++) {
			digitBag.digits.add(i);
		}

		currentKeyboard = keyboardView.getKeyboard();
		if (currentKeyboard == numbersKeyboard) {

			for (Keyboard.Key key : currentKeyboard.getKeys()) {
				int code = key.codes[0];
				// Only keys whose first code is a digit character (48 to 57) are relabelled;
				// enter, delete and other keys keep their codes.
				if (code < 48) {
					continue;
				}
				if (code > 57) {
					continue;
				}

				int v = -1;
				if (!digitBag.digits.isEmpty()) {
					Collections.shuffle(digitBag.digits);
					int nr = (int) ((digitBag.digits.size() -1 ) * RandomSeedProvider.randomFraction(0.0, 1.0));
					v = (int) digitBag.digits.get(nr);
					digitBag.digits.remove(nr);
				}
				key.label = "" + v;
				int pos = v;
				key.codes[0] = digitCodes[pos];
			}
		}
	}



	// a single shift press capitalises only the next typed key
	private void resetCapsLock(int primaryCode) {
		// Shift and mode-change presses are excluded, so switching keyboards does not use up a
		// pending one-shot capital.
		if (primaryCode != Keyboard.KEYCODE_SHIFT
				&& primaryCode != Keyboard.KEYCODE_MODE_CHANGE
				&& capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER) {
			currentKeyboard = keyboardView.getKeyboard();
			if (currentKeyboard == upperKeyboard) {
				keyboardView.setKeyboard(lowerKeyboard);
				capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
			}
		}
	}
}
