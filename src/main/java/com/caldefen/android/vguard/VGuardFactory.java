package com.caldefen.android.vguard;

import android.content.Context;

import com.caldefen.android.ConfigCallback;
import com.caldefen.android.FactoryLooperCallback;
import com.caldefen.android.ForwardingCallback;
import com.caldefen.android.VGuardCore;

/**
 * Starts the SDK: loads its native library, then initialises the core on a looper thread of its
 * own. The VGuard is handed out once VOS is ready.
 */
public class VGuardFactory {
    public static boolean debug;
    private final int providerSource = 0;

    public VGuardFactory() {
    }

    public void getVGuard(final Context context, final Builder builder) {
        final FactoryLooperCallback init = new FactoryLooperCallback(this, context, builder, context, builder);
        final ForwardingCallback forward = new ForwardingCallback(this, context, builder, init);
        final ConfigCallback load = new ConfigCallback(this, context, builder, context, forward);
        new Thread(load::success, "VGuardFactory").start();
    }

    /** The core once it is created; before that, or after a failed start, a VGException. */
    public static VGuard getInstance() throws VGException {
        VGuardCore core = VGuardCore.instance;
        if (core == null || core.hasFailed()) {
            throw new VGException(VGuardCore.TAG + " is not started");
        }
        return core;
    }

    /** Initialise only while no core exists. */
    public static boolean shouldInitialize(VGuardFactory factory, Context context, Builder builder) {
        return VGuardCore.instance == null && context != null && builder != null;
    }

    public static int getProviderSource(VGuardFactory factory) {
        return factory.providerSource;
    }

    /**
     * The app's settings for the SDK.
     */
    public static class Builder {
        private boolean debugable;
        private boolean allowsArbitraryNetworking = true;
        private MemoryConfiguration memoryConfiguration = MemoryConfiguration.DEFAULT;
        private VGExceptionHandler vgExceptionHandler;
        private int networkRetry = 3;
        private int retriesTime = 3;
        private long retriesWaitTime = 1000L;

        public Builder setDebugable(boolean debugable) {
            this.debugable = debugable;
            return this;
        }

        public Builder setAllowsArbitraryNetworking(boolean allows) {
            this.allowsArbitraryNetworking = allows;
            return this;
        }

        public Builder setMemoryConfiguration(MemoryConfiguration memoryConfiguration) {
            this.memoryConfiguration = memoryConfiguration;
            return this;
        }

        public Builder setVGExceptionHandler(VGExceptionHandler handler) {
            this.vgExceptionHandler = handler;
            return this;
        }

        public VGExceptionHandler getVgExceptionHandler() {
            return vgExceptionHandler;
        }

        public MemoryConfiguration getMemoryConfiguration() {
            return memoryConfiguration;
        }

        public boolean isAllowsArbitraryNetworking() {
            return allowsArbitraryNetworking;
        }

        public int getNetworkRetry() {
            return networkRetry;
        }

        public int getRetriesTime() {
            return retriesTime;
        }

        public long getRetriesWaitTime() {
            return retriesWaitTime;
        }

        public static boolean isDebug(Builder builder) {
            return builder.debugable;
        }
    }

    /**
     * One step of the start-up chain; success hands on to the next.
     */
    public abstract class Callback {
        protected final Context context;
        protected final Builder builder;

        public Callback(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        public abstract void success();
    }
}
