/*
 * A React Native module registered as "RNObbeVio" that exposes one promise-based method to clear
 * stored credential keys from a private SharedPreferences file. The constructor opens the file
 * named after the module, but the method swaps prefs for the file named by the caller's
 * identifier.
 */
package com.obbevio;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class RNObbeVioModule extends ReactContextBaseJavaModule {
    private final String MODULE_NAME = "RNObbeVio";
    private SharedPreferences prefs;
    public RNObbeVioModule(ReactApplicationContext reactContext) {
        super(reactContext);
        prefs = getReactApplicationContext().getSharedPreferences(MODULE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void deleteGenericCredentialForIdentifier( String identifier, Promise promise) {
        WritableMap status = Arguments.createMap();
        WritableMap response = Arguments.createMap();
        // Only the "username" key decides success, so a file holding just "password" or
        // "isKeyGenerated" reports ITEM_DELETE_FAIL and keeps those keys.
        prefs = getReactApplicationContext().getSharedPreferences(identifier, Context.MODE_PRIVATE);

        String message;
        if (prefs.contains("username")) {
            prefs = getReactApplicationContext().getSharedPreferences(identifier, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("username");
            editor.remove("password");
            editor.remove("isKeyGenerated");
            // apply writes to disk asynchronously, so the promise can resolve before the file is
            // written.
            editor.apply();
            message = "Successfully deleted items.";
            status.putString("code", "SUCCESS");
        } else {
            message = "Failed to delete item from keychain.";
            status.putString("code", "ITEM_DELETE_FAIL");
        }
        status.putString("message", message);
        status.putString("additional_message", null);

        response.putMap("status", status);
        // The promise always resolves and never rejects, so JavaScript must read the outcome from
        // status.code.
        promise.resolve(response);
    }
}
