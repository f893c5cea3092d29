// Stand-in for the autolinked com.facebook.react.PackageList that React Native's build generates from
// the JS dependencies; none are linked in this build, so a() gives an empty list the app adds to.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> a() {
        return new ArrayList<>();
    }
}
