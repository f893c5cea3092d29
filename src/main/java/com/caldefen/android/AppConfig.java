package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's shared settings: the context it runs in, its database, the server URLs the app hands
 * it, and what the configuration load (ConfigParser) fills in.
 */
public final class AppConfig {
    private static Context context;
    public static DatabaseHandler databaseHandler;
    public static String logTag = AppConfig.class.getSimpleName();
    public static String databaseName = "vguard_cache.db";

    // The server base URLs, set from the URL the app hands the SDK.
    public static String fetchUrl;
    public static String uploadUrl;

    // The parsed SDK configuration, and what ConfigParser takes from it.
    public static JSONObject config;
    public static Map<String, List> hostMap = new HashMap<>();
    public static int intervalMillis;
    public static String overrideValue, currentValue, label, title, tag, marker, origin, target, source,
            scope, realm, domain, region, channel, category, profile, policy, mode, level, format, locale,
            variant, flavor, edition, extraValue, auxiliaryValue, noteValue;
    public static boolean resetFlag, optionFlag, extraFlag;

    // Alert texts and mode: settings that a configuration or a test sets.
    public static int alertMode;
    public static String alertCode, alertTitle, alertDetail, multiAlertButtonText;
    public static String expiryMessage, expiryEventType, timeRangeMessage, timeRangeEventType, eventSource;

    private AppConfig() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void applyValue(String value) {
        currentValue = value;
    }

    public static String getConfigValue() {
        return currentValue;
    }
}
