// Stand-in for React Native's DefaultNewArchitectureEntryPoint: b() says whether Fabric is on, a()
// whether concurrent React is on. Nothing here loads the new architecture, so both are off.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {

    private DefaultNewArchitectureEntryPoint() {
    }

    public static boolean a() {
        return false;
    }

    public static boolean b() {
        return false;
    }
}
