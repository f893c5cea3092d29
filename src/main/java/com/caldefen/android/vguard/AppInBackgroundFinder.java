package com.caldefen.android.vguard;

/**
 * Tells whether the app went to the background: the core feeds it the resume and pause of the
 * app's activities. A pause with no resume after it means the app was left.
 */
public final class AppInBackgroundFinder {
    private static final AppInBackgroundFinder instance = new AppInBackgroundFinder();
    private volatile boolean inBackground;

    private AppInBackgroundFinder() {
    }

    public static AppInBackgroundFinder getInstance() {
        return instance;
    }

    public void onActivityResumed() {
        inBackground = false;
    }

    public void onActivityPaused() {
        inBackground = true;
    }

    public boolean wasInBackground() {
        return inBackground;
    }
}
