/*
 * Broadcast receiver through which the controller can lock VOS. Every received intent is first
 * logged to the database and VosLogger together with the controller's skipLock flag, and when
 * skipLock is set, processing stops there and nothing is rebroadcast. Otherwise, if the action
 * matches lockAction() and vosStarter exists, lockVOS runs and the controller is marked locked. In
 * every case that is not skipped, the intent gets an extra holding a decoded prefix followed by
 * the lock result, or -1, and is broadcast again through the controller.
 */
package com.caldefen.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LockActionReceiver extends BroadcastReceiver {
	private VGuardCore controller;
	private static final byte[] encodedBytes = {1, 35, -23, 103, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -65, 13, 8, -3, 8, -34, 13, -7, 50, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -65, 13, 8, -3, 8, -34, 13, -7, 50, 27, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -75, -2, 13, -7, 26, -18, -14, 0, 4, 5, 44, -43, 12, 0, 70, -7, 2, 29, -18, 3, -1, -3, -12, 18, 70, 16, -45, 21, -16, 15, 24, -19, -12, 14, -5, 3, -12, -36, 6, -10, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -75, -2, 13, -7, 26, -18, -14, 0, 4, 5, 44, -43, 12, 0, 70, -2, 13, -7, 26, -18, -14, 0, 4, 5, 44, -43, 12, 0, 44, 27, -30, -3, 0, 85, -85, 74, -65, -3, 58, 12, 7, -19, 76, -50, -12, 11, -13, 4, 7, 6, 55, -71, 16, -13, 21, -16, 15, 55, -29, -2, 13, -7, -19, 10, 8, -3, 12, 7, -19, 76, -50, -12, 11, -13, 4, 7, 6, 55, -71, 16, -13, 21, -16, 15, 55, -23, -2, -8, 6, -9, 23, -16, 14, -25, 14, 14, -14, 0, 4, 5, -16, 29, -11, 12, 0};

	LockActionReceiver(VGuardCore controller) {
		this.controller = controller;
	}

	/**
	 * Builds 40 - size characters starting at 118 - seed; index starts at 168 - offset and is
	 * incremented before each read, so the first step is table[169 - offset], and each next
	 * character is the previous minus the step plus 1. A size of 40 or more throws, because at
	 * least one character is always written.
	 */
	private static String decodeString(int seed, int size, int offset) {
		int value = 118 - seed;
		byte[] table = encodedBytes;
		int index = 168 - offset;
		int length = 40 - size;
		byte[] res = new byte[length];
		int last = length - 1;
		int pos = 0;
		while (true) {
			index++;
			res[pos] = (byte) value;
			if (pos == last) {
				return new String(res, 0).intern();
			}
			pos++;
			value = value - table[index] + 1;
		}
	}

	/** The action this receiver locks VOS on, as onReceive compares it. */
	static String lockAction() {
		byte[] table = encodedBytes;
		return decodeString(table[6], table[65], table[13]);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		byte[] table = encodedBytes;
		byte size = table[13];
		decodeString(32, size, size | 0x40);
		decodeString(table[143], -table[4], 100);
		intent.toString();
		// The log is written before the skipLock check, so skipped intents are still recorded
		// together with the flag's value.
		AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(38, table[80] - 1, 165) + this.controller.skipLock, true);

		String category = decodeString(-table[79], -table[90], 79);
		String message = decodeString(38, -table[84], 146) + this.controller.skipLock;
		byte sourceSize = table[13];
		VosLogger.info(category, message, decodeString(32, sourceSize, sourceSize | 0x40), false);

		if (this.controller.skipLock) {
			return;
		}

		// Locking also needs vosStarter. When it is null, the lock and its log entries are
		// skipped, and the forwarded result stays -1.
		int lockResult = -1;
		if (decodeString(table[6], table[65], table[13]).equals(intent.getAction()) && this.controller.vosStarter != null) {
			lockResult = this.controller.vosStarter.vos.lockVOS();
			// setLocked(true) follows lockVOS regardless of the value that lockVOS returns.
			this.controller.setLocked(true);
			byte lockSize = table[13];
			decodeString(32, lockSize, lockSize | 0x40);
			decodeString(table[166], table[83], table[22] + 1);
			AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(38, table[15], 126) + lockResult + decodeString(table[145] + 1, 39, 146), false);

			String lockCategory = decodeString(-table[79], -table[90], 79);
			String lockMessage = decodeString(38, table[86], table[145]) + lockResult;
			byte lockSourceSize = table[13];
			VosLogger.info(lockCategory, lockMessage, decodeString(32, lockSourceSize, lockSourceSize | 0x40), false);
		}

		intent.setAction(intent.getAction());
		byte extraKey = table[6];
		intent.putExtra(decodeString(extraKey, extraKey, extraKey), decodeString(38, -table[4], -table[90]) + lockResult);

		// The same intent object is rebroadcast, carrying its original action and the added result
		// extra.
		this.controller.broadcast(intent);
	}
}
