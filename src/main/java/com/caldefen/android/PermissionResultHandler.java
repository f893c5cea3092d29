package com.caldefen.android;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.support.permission.PermissionResultCallback;

/**
 * Sends each permission outcome to the listener when access$6700 returns one, otherwise to a
 * fallback in VGuardCore.
 */
final class PermissionResultHandler implements PermissionResultCallback {

    @Override
    public void onError(String cause) {
        if (VGuardCore.access$6700() != null) {
            // Exactly one of the response and the cause is non-null.
            VGuardCore.access$6700().onPermissionResult(null, cause);
        } else {
            VGuardCore.access$6600(cause);
        }
    }

    @Override
    public void onResult(PermissionResponse permissionResponse) {
        if (VGuardCore.access$6700() != null) {
            VGuardCore.access$6700().onPermissionResult(permissionResponse, null);
        } else {
            VGuardCore.access$5000(permissionResponse);
        }
    }
}
