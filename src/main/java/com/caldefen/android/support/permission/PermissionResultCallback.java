package com.caldefen.android.support.permission;

/**
 * Receives the outcome of VGuardPermissionManager.requestPermission.
 */
public interface PermissionResultCallback {
    void onError(String cause);

    void onResult(PermissionResponse response);
}
