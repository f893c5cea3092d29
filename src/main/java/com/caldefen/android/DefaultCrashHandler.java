/*
 * Forwards every uncaught throwable to the static VTrackWebService.handleUncaughtException,
 * together with the service and Context captured at construction and the thread that failed.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class DefaultCrashHandler implements java.lang.Thread.UncaughtExceptionHandler {
    private VTrackWebService webService;
    private Context context;

    public DefaultCrashHandler(VTrackWebService webService, Context context) {
        this.webService = webService;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // The runtime calls this when t ends through a throwable nobody caught. This handler does
        // no work of its own besides the call.
        VTrackWebService.handleUncaughtException(webService, t, ex, context);
    }
}
