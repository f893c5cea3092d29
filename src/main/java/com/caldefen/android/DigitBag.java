/*
 * Holds a list of digits that the number shuffler draws from without replacement.
 */
package com.caldefen.android;

import java.util.ArrayList;

final class DigitBag {
	ArrayList digits;
	DigitBag() {
		digits = new ArrayList();
	}
}
