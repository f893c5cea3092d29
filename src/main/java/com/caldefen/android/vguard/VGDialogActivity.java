package com.caldefen.android.vguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.caldefen.android.AlertManager;

/**
 * Shows one alert that AlertManager started it for (title, message, one button). The button
 * sends the result broadcast that AlertManager's receiver handles, then closes the activity.
 */
public final class VGDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        new AlertDialog.Builder(this)
                .setTitle(extras.getString(AlertManager.titleKey()))
                .setMessage(extras.getString(AlertManager.messageKey()))
                .setPositiveButton(extras.getString(AlertManager.buttonKey()), (dialog, which) -> {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AlertManager.resultAction()));
                    finish();
                })
                .setCancelable(false)
                .show();
    }
}
