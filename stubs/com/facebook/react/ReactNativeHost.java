// Stand-in for React Native's ReactNativeHost: the settings an app gives React – developer support
// o(), JS main module f(), native packages i().
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    protected ReactNativeHost(Application application) {
    }

    public abstract boolean o();

    protected abstract String f();

    protected abstract List<ReactPackage> i();
}
