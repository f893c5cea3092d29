/*
 * Runnable that, when run, feeds the owner's last key to onKeyInput, but only if the owner's
 * repeating flag is still set.
 */
package com.caldefen.android;

final class KeyRepeatTask implements Runnable {
	private DebouncedKeyListener owner;

	KeyRepeatTask(DebouncedKeyListener arg_listener) {
		owner = arg_listener;
	}

	@Override
	public final void run() {
		if (owner.repeating) {
			owner.onKeyInput(owner.lastKey);
		}
	}
}
