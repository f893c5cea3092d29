/*
 * Passes any uncaught throwable, the dying thread, and the stored service and Context to
 * VTrackWebService.handleUncaughtException. It behaves the same as the default handler.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class FallbackCrashHandler implements java.lang.Thread.UncaughtExceptionHandler {
    private VTrackWebService webService;
    private Context context;

    public FallbackCrashHandler(VTrackWebService webService, Context context) {
        this.webService = webService;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // This handler keeps no state between calls, so one instance can serve every thread it is
        // registered on.
        VTrackWebService.handleUncaughtException(webService, t, ex, context);
    }
}
