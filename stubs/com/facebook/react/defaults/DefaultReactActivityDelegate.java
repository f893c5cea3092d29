// Stand-in for React Native's DefaultReactActivityDelegate: the activity delegate with the Fabric and
// concurrent-React switches; there is no renderer here, so the switches change nothing.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {

    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName,
            boolean fabricEnabled, boolean concurrentReactEnabled) {
        super(activity, mainComponentName);
    }
}
