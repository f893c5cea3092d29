package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.support.permission.PermissionResponse;

/**
 * Creates the VGuardCore instance. Does nothing when one already exists.
 */
final class InitTask implements Runnable{
    private InitPermissionListener owner;
    private String cause;
    private PermissionResponse response;

    InitTask(InitPermissionListener owner, PermissionResponse permissionResponse, String cause) {

        this.owner = owner;
        this.response = permissionResponse;
        this.cause = cause;
    }

    @Override public final void run() {
        if (VGuardCore.instance == null) {
            VGuardCore.instance = new VGuardCore(this.owner.context, true);
            VGuardCore.setUp(this.owner.context);
            // Without appConfig, the instance keeps its default exception handler and network
            // retry time.
            if (VGuardCore.appConfig != null) {
                if (VGuardCore.appConfig.getVgExceptionHandler()!=null)
                    VGuardCore.instance.exceptionHandler = VGuardCore.appConfig
                            .getVgExceptionHandler();
                VGuardCore.instance.setMaximumNetworkRetryTime(
                        VGuardCore.appConfig.getNetworkRetry());
            }
            // All three arguments are table[25] - 1 = 0, so decodeString starts at value 118 and
            // table index 4, and builds 40 bytes. The file is private to the app.
            VGuardCore.preferences = this.owner.context.getSharedPreferences(decodeString(table[25] - 1,table[25] - 1,table[25] - 1)
                    .intern(), Context.MODE_PRIVATE);

            VGuardCore.integrityChecker = new IntegrityChecker(this.owner.context);

            // A permission response takes precedence over the error cause, and both
            // return before start. start runs only when the response is null and the cause is
            // null or empty.
            if (response != null) {
                VGuardCore.handlePermissionResponse(response);
                return;
            } else if (!TextUtils.isEmpty(cause)) {
                VGuardCore.handlePermissionError(cause);
                return;
            }
            VGuardCore.instance.start();
        }
    }

    private static final byte[] table = {68, 99, 38, 8, -10, -5, 21, -74, 52, 14, -9, 15, -2, -5, -4, -53, 73, -14, 15, -19, 18, -13, -53, 52, 16, 1, -43, 38, -4, -30, 52, -14, 12, -44, 44, -16, 3, 3, 2, 16, -8, 1, 14};

    // Decodes an obfuscated string from the table.
    private static String decodeString(int _b1, int _b2, int _b3) {
        int b2 = _b1 * 2 + 118;
        int b3 = _b2 * 3 + 4;
        int len = _b3 * 4 + 40;
        byte[] buf0 = table;
        byte buf[] = new byte[len];

        for (int i1 = 0; i1 != len; ) {
            buf[i1++] = (byte) b2;
            if (i1 == len) break;
            b2 = b2 + buf0[b3++] - 1;
        }

        return new String(buf, 0);
    }
}
