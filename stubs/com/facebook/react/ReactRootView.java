// Stand-in for React Native's ReactRootView: an empty view that stands where the JS component named
// by the activity would be rendered (plain stand-in: the name is not used).
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context, String jsModuleName) {
        super(context);
    }
}
