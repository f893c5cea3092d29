// Stand-in for React Native's ReactActivity (no JavaScript engine or renderer here): an Activity that
// creates its delegate through P(), lets it show the root view for the component that Q() names, and
// routes back presses to c().
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivity extends Activity {

    private ReactActivityDelegate delegate;

    // Name of the JS component; none by default.
    protected String Q() {
        return null;
    }

    protected ReactActivityDelegate P() {
        return new ReactActivityDelegate(this, Q());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = P();
        delegate.onCreate();
    }

    // No JavaScript handles the back press, so it goes straight to the default handling.
    @Override
    public void onBackPressed() {
        c();
    }

    public void c() {
        super.onBackPressed();
    }
}
