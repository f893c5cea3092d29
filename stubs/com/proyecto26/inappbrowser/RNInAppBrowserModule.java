// Stand-in for react-native-inappbrowser's RNInAppBrowserModule (the browser itself is not here):
// plain stand-in, onStart does nothing.
package com.proyecto26.inappbrowser;

import android.app.Activity;

public class RNInAppBrowserModule {

    public static void onStart(Activity activity) {
    }
}
