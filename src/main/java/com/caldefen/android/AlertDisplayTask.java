package com.caldefen.android;

import android.content.Context;

/**
 * Starts the dialog activity. A null message means no dialog is opened: the queue moves on.
 */
final class AlertDisplayTask implements Runnable {
	private AlertManager manager;
	private String message;
	private Context context;
	private String title;

	AlertDisplayTask(AlertManager manager, String message, Context context,
			String title) {
		this.manager = manager;
		this.message = message;
		this.context = context;
		this.title = title;
	}

	@Override
	public final void run() {

		// No dialog is opened for a null message: the alert leaves the queue as a dismissed one
		// does, and the next one is shown.
		if (message == null) {
			if (!AlertManager.pending.isEmpty())
				AlertManager.pending.remove(0);
			manager.show(context, AlertManager.pending);
			return;
		}

		AlertManager.startDialogActivity(manager, context, title, message);
	}
}
