package com.caldefen.android.vguard;

import android.app.Activity;

/**
 * Keeps the activity the app last resumed for its VGuard; pause clears it.
 */
public class ActivityLifecycleHook implements VGuardLifecycleHook {
    private final VGuard vGuard;
    private Activity activity;

    public ActivityLifecycleHook(VGuard vGuard) {
        this.vGuard = vGuard;
    }

    @Override
    public void onResume(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPause() {
        this.activity = null;
    }
}
