/*
 * Adapts the permission support callback to VGuardCore: both errors and responses go to the
 * listener if one is returned, otherwise to the matching VGuardCore fallback.
 */
package com.caldefen.android;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.support.permission.PermissionResultCallback;

/**
 * Sends each permission outcome to the listener when getPermissionListener returns one, otherwise to a
 * fallback in VGuardCore.
 */
final class PermissionResultHandler implements PermissionResultCallback {

    @Override
    public void onError(String cause) {
        // getPermissionListener is called again before dispatch, so the listener that gets the
        // call is the one returned by that second call.
        if (VGuardCore.getPermissionListener() != null) {
            VGuardCore.getPermissionListener().onPermissionResult(null, cause);
        } else {
            VGuardCore.handlePermissionError(cause);
        }
    }

    @Override
    public void onResult(PermissionResponse permissionResponse) {
        if (VGuardCore.getPermissionListener() != null) {
            VGuardCore.getPermissionListener().onPermissionResult(permissionResponse, null);
        } else {
            VGuardCore.handlePermissionResponse(permissionResponse);
        }
    }
}
