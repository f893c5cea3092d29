// Stand-in for React Native's ReactApplication: an application that hands out its host through a().
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost a();
}
