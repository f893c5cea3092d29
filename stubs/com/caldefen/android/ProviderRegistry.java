/*
 * Stand-in for the SDK's native library loader. The library is device code that the JVM cannot
 * load; the Java stand-ins for the native engine and VOS (NativeThreatsChecker, VosWrapper) take its
 * place, so load only calls the callback's success().
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.vguard.VGuardFactory;

public final class ProviderRegistry {
    public interface Provider {
        void load(Context context, String name, VGuardFactory.Callback callback);
    }

    public static final class ProviderFactory {
        private ProviderFactory() {
        }

        public static ProviderFactory from(int source) {
            return new ProviderFactory();
        }

        public Provider getProvider() {
            return (context, name, callback) -> callback.success();
        }
    }
}
