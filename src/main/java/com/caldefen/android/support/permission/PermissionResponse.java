package com.caldefen.android.support.permission;

/**
 * The outcome of a permission request: each permission asked for, and whether it was granted.
 */
public final class PermissionResponse {
    public final String[] permissions;
    public final boolean[] granted;

    public PermissionResponse(String[] permissions, boolean[] granted) {
        this.permissions = permissions;
        this.granted = granted;
    }

    /** True when every permission asked for was granted. */
    public boolean isGranted() {
        for (boolean g : granted) {
            if (!g) {
                return false;
            }
        }
        return true;
    }
}
