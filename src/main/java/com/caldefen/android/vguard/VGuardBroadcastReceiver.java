package com.caldefen.android.vguard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldefen.android.AppConfig;

/**
 * The app's receiver for the SDK's broadcasts, tied to the activity that started the SDK.
 * Subclasses call through to onReceive, which records each broadcast in the SDK log.
 */
public class VGuardBroadcastReceiver extends BroadcastReceiver {
    protected final Activity activity;

    public VGuardBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConfig.databaseHandler != null) {
            AppConfig.databaseHandler.addLog(AppConfig.logTag, String.valueOf(intent.getAction()), false);
        }
    }
}
