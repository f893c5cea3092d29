/*
 * On success, and only if VGuardFactory.shouldInitialize agrees, sets the debug flag from the
 * builder and runs VGuardCore.init inside a new message loop on the calling thread.
 */
package com.caldefen.android;

import android.content.Context;
import android.os.Looper;

import com.caldefen.android.vguard.VGuardFactory;

public final class FactoryLooperCallback extends VGuardFactory.Callback {
	private VGuardFactory factory;
	private final VGuardFactory.Builder builder;
	private final Context context;

	public FactoryLooperCallback(final VGuardFactory factory, final Context context1,
								 final VGuardFactory.Builder builder1, final Context context,
								 final VGuardFactory.Builder builder) {
		factory.super(context1, builder1);
		this.factory = factory;
		this.context = context;
		this.builder = builder;
	}

	@Override
	public final void success() {

		if (VGuardFactory.shouldInitialize(factory, context, builder)) {
			VGuardFactory.debug = VGuardFactory.Builder.isDebug(builder);
			// Looper.prepare throws if this thread already has a looper, and Looper.loop blocks
			// until that loop quits.
			Looper.prepare();
			VGuardCore.init(context, builder);
			Looper.loop();
		}
	}
}
