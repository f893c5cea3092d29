package com.caldefen.android.support.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Answers a permission request from what the app holds now.
 */
public final class VGuardPermissionManager {
    private VGuardPermissionManager() {
    }

    public static void requestPermission(Context context, String[] permissions, PermissionResultCallback callback) {
        if (context == null || permissions == null) {
            callback.onError(String.valueOf(context == null ? "context" : "permissions"));
            return;
        }
        boolean[] granted = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            granted[i] = context.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(new PermissionResponse(permissions, granted));
    }
}
