/*
 * Handles the alert dialog's button: it closes the dialog, cancels the item's queued redisplay
 * task on its handler, and clears both references so AlertDialogTask stops reposting itself.
 */
package com.caldefen.android;

import android.content.DialogInterface;

final class AlertClickListener implements DialogInterface.OnClickListener {
	private AlertDialogTask task;

	AlertClickListener(AlertDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(dialog!=null)
		dialog.dismiss();

		if (task.item.handler != null) {
			task.item.handler.removeCallbacks(task.item.dismissTask);
		}

		task.item.handler = null;
		task.item.dismissTask = null;

		if (AlertItem.getMarker(task.item) != null)
			AlertItem.getMarker(task.item);
	}
}
