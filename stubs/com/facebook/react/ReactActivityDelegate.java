// Stand-in for React Native's ReactActivityDelegate: puts a plain root view for the main component
// on its activity.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    void onCreate() {
        activity.setContentView(new ReactRootView(activity, mainComponentName));
    }
}
