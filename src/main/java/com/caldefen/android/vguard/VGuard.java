package com.caldefen.android.vguard;

import android.app.Activity;

/**
 * The SDK object the app holds once VOS is ready.
 */
public interface VGuard {
    void onResume(VGuardLifecycleHook hook, Activity activity);

    void onPause(VGuardLifecycleHook hook);

    void destroy();

    void setThreatIntelligenceServerURL(String url);
}
