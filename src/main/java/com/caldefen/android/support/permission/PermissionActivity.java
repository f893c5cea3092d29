package com.caldefen.android.support.permission;

import android.app.Activity;
import android.os.Bundle;

/**
 * Asks the user for the permissions VGuardPermissionManager was asked for, hands the answer back
 * to it and closes.
 */
public final class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_CODE = "requestCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), getIntent().getIntExtra(EXTRA_CODE, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answered for the permissions asked for: an interrupted request delivers empty arrays,
        // which count as refused.
        VGuardPermissionManager.deliver(requestCode, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), grantResults);
        finish();
    }
}
