package com.caldefen.android.support.content;

import android.content.Context;
import android.os.Process;

import java.io.File;

/**
 * Context calls the SDK makes through one place: the app's external files folders on every
 * storage volume, and whether this process holds a permission.
 */
public final class ContextCompat {
    private ContextCompat() {
    }

    /** The app's external files folders, primary volume first; a volume that is not mounted gives null. */
    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
