/*
 * Wraps another factory callback and relays success to it; if the wrapped callback is null,
 * success does nothing.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.vguard.VGuardFactory;

public final class ForwardingCallback extends VGuardFactory.Callback {
    private VGuardFactory factory;
    private final VGuardFactory.Callback callback;

    public ForwardingCallback(final VGuardFactory factory, final Context context, final VGuardFactory.Builder builder,
                              final VGuardFactory.Callback callback) {
        // Callback is an inner class, so its constructor is invoked on the given factory.
        factory.super(context, builder);
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public final void success() {
        if (callback != null)
            callback.success();
    }
}
