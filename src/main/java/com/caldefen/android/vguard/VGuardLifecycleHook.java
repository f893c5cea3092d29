package com.caldefen.android.vguard;

import android.app.Activity;

/**
 * Follows the app's activity in front, as the app forwards its resume and pause.
 */
public interface VGuardLifecycleHook {
    void onResume(Activity activity);

    void onPause();
}
