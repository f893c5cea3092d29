package com.caldefen.android.internal.vguard.secure.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's private preferences: names are stored hashed and values Base64-encoded, so the file
 * does not show them in plain text.
 */
public final class SecurePreferences {
    private static SecurePreferences instance;
    private final SharedPreferences preferences;

    private SecurePreferences(Context context) {
        this.preferences = context.getSharedPreferences(SecurePreferences.class.getName(), Context.MODE_PRIVATE);
    }

    public static synchronized SecurePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SecurePreferences(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        preferences.edit().putString(hash(key),
                Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).apply();
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
