// Stand-in for React Native's ReactRootView: an empty view that stands where the JS component named
// by the activity would be rendered.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private final String jsModuleName;

    public ReactRootView(Context context, String jsModuleName) {
        super(context);
        this.jsModuleName = jsModuleName;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
