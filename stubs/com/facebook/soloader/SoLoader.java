// Stand-in for React Native's SoLoader, which unpacks and loads the app's native libraries. This build
// has no native libraries, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {

    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
    }
}
