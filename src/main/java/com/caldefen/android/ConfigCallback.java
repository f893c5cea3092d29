/*
 * A factory callback that, on success, looks up a provider from the registry using the factory's
 * provider source. It then asks that provider to load with the stored context, a fixed
 * six-character name and the forwarding callback given at construction.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.vguard.VGuardFactory;

public final class ConfigCallback extends VGuardFactory.Callback {
    private final VGuardFactory.Callback callback;
    private VGuardFactory factory;
    private final Context context;

    public ConfigCallback(final VGuardFactory factory, final Context context1,
                          final VGuardFactory.Builder builder1, final Context context, final ForwardingCallback callback) {
        // Callback is an inner class of VGuardFactory, so the superclass constructor must be
        // invoked on an enclosing factory instance.
        factory.super(context1, builder1);
        this.factory = factory;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void success() {
        final ProviderRegistry.Provider provider = ProviderRegistry.ProviderFactory.from(
                VGuardFactory.getProviderSource(factory)).getProvider();

        // The provider reports completion through callback, which relays it to the callback it
        // wraps.
        provider.load(context, decodeString().intern(), callback);
    }

    private static final byte[] table = {104, -72, 81, 37, -3, 5, 4, -6, -6};

    // Decodes a fixed six-character string from the table.
    private static String decodeString() {
        int b1 = 4;
        int ll = 99;
        byte[] buf = new byte[6];
        for (int pos = 0; pos != 6; ) {

            buf[pos++] = (byte) ll;
            if (pos == 6) break;
            ll -= table[b1++];
            ll += 2;
        }
        return new String(buf, 0);
    }
}
