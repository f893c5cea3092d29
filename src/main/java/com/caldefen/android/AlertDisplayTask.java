package com.caldefen.android;

import android.content.Context;

/**
 * Starts the dialog activity. A null message means no dialog is opened at all.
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

		if (message == null)
			return;

		AlertManager.startDialogActivity(manager, context, title, message);
	}
}
