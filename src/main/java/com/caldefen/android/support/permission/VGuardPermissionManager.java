package com.caldefen.android.support.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers a permission request: at once when the app holds every permission asked for, otherwise
 * after PermissionActivity has asked the user.
 */
public final class VGuardPermissionManager {
    private static final AtomicInteger nextCode = new AtomicInteger();
    private static final Map<Integer, PermissionResultCallback> waiting = new ConcurrentHashMap<>();

    private VGuardPermissionManager() {
    }

    public static void requestPermission(Context context, String[] permissions, PermissionResultCallback callback) {
        if (context == null || permissions == null) {
            callback.onError(context == null ? "context" : "permissions");
            return;
        }
        boolean[] granted = new boolean[permissions.length];
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            granted[i] = context.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED;
            all &= granted[i];
        }
        if (all) {
            callback.onResult(new PermissionResponse(permissions, granted));
            return;
        }
        int code = nextCode.incrementAndGet() & 0xffff;
        waiting.put(code, callback);
        context.startActivity(new Intent(context, PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(PermissionActivity.EXTRA_CODE, code));
    }

    /** Hands the user's answer for one request to the callback that is waiting for it. */
    static void deliver(int code, String[] permissions, int[] results) {
        PermissionResultCallback callback = waiting.remove(code);
        if (callback == null) {
            return;
        }
        boolean[] granted = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            granted[i] = i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(new PermissionResponse(permissions, granted));
    }
}
