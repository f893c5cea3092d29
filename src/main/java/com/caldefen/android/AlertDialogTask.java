/*
 * Builds and shows one non-cancelable alert dialog from an AlertItem's context, title, message and
 * button text, then posts the item's dismissTask on the item's handler 3500 ms later.
 */
package com.caldefen.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.WindowManager;

final class AlertDialogTask implements Runnable {
	final AlertItem item;

	AlertDialogTask(AlertItem item) {
		this.item = item;
	}

	@Override
	public final void run() {
		// With a null context nothing happens: no dialog is built and no delayed task is posted.
		if (item.context != null) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(item.context);
			dialogBuilder.setPositiveButton(item.buttonText, new AlertClickListener(this));
			dialogBuilder.setTitle(item.title);
			dialogBuilder.setMessage(item.message);
			Dialog alert = dialogBuilder.create();
			// Back and outside touches do not close the dialog, so only the positive button can
			// end it.
			alert.setCancelable(false);
			alert.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
			// A failing show is swallowed, and the delayed task below is still posted.
			try {
				alert.show();
			} catch (Exception e) {
				decodeString(0,0,0).intern();
			}

			if (item.handler != null) {
				item.handler.postDelayed(item.dismissTask, 3500);
			}
		}
	}

	private static final byte[] table = {34, -103, 30, 13, -5, 8, -73, -10, 3, -16, -8, 3, 52, -74, 6, -12, -13, 74, -6, -8, 7};

	// Decodes a fixed obfuscated string from the table; the arguments are not used.
	private static String decodeString(int b1, int b2, int b3) {
		byte buf[] = new byte[18];
		int ch = 45;
		int p = 3;

		for (int pos = 0; pos != 18; ) {
			buf[pos++] = (byte) ch;
			if (pos == 18) break;
			ch = ch - table[++p] - 5;
		}

		return new String(buf, 0);
	}
}
