// Stand-in for React Native's DefaultReactNativeHost: a host that also says whether the new
// architecture is on (q()).
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {

    protected DefaultReactNativeHost(Application application) {
        super(application);
    }

    protected abstract boolean q();
}
