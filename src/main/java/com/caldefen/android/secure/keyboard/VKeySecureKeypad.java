package com.caldefen.android.secure.keyboard;

/**
 * Resource ids of the secure keyboard: the KeyboardView layout and its five key layouts.
 */
public final class VKeySecureKeypad {
	public static final int VKSecureKeyboardLayout = R.layout.vk_secure_keyboard;
	public static final int qwertyLayout = R.xml.vk_qwerty;
	public static final int qwertyCapsLayout = R.xml.vk_qwerty_caps;
	public static final int numbersSymbolsLayout = R.xml.vk_numbers_symbols;
	public static final int numbersSymbolsLayout2 = R.xml.vk_numbers_symbols2;
	public static final int numbersLayout = R.xml.vk_numbers;

	private VKeySecureKeypad() {
	}
}
