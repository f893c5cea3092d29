// Stand-in for React Native's WritableMap: a map a module fills and passes to JS; toHashMap() gives
// its content, nested maps included, as plain Java maps.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {

    void putString(String key, String value);

    void putMap(String key, WritableMap value);

    HashMap<String, Object> toHashMap();
}
