// Stand-in for React Native's Arguments: createMap() gives an empty WritableMap kept in Java (there
// is no native map here).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JavaMap();
    }

    private static final class JavaMap implements WritableMap {

        private final Map<String, Object> values = new LinkedHashMap<>();

        @Override
        public void putString(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void putMap(String key, WritableMap value) {
            values.put(key, value);
        }

        @Override
        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> copy = new HashMap<>();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                copy.put(entry.getKey(), value instanceof WritableMap ? ((WritableMap) value).toHashMap() : value);
            }
            return copy;
        }
    }
}
