// Stand-in for React Native's ReactApplicationContext: the application context that native modules
// are given.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
