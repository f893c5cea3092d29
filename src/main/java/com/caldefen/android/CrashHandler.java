package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

/**
 * Uncaught-exception hook that passes the thread, throwable, stored service and context to
 * VTrackWebService.handleUncaughtException.
 */
public final class CrashHandler
implements Thread.UncaughtExceptionHandler {
    private VTrackWebService webService;
    private Context context;

    public CrashHandler(VTrackWebService vTrackWebService, Context context) {
        this.webService = vTrackWebService;
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        VTrackWebService.handleUncaughtException(this.webService, thread, throwable, this.context);
    }
}
