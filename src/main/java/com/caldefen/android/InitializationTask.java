/*
 * Runnable that announces finished initialization. Only when VGuardCore.initState reports ready
 * does it write a log entry to the shared DatabaseHandler, log through VosLogger, broadcast an
 * Intent through the controller and finally call signalReady on the callback. When initState is
 * not ready, run() does nothing, so this task never calls signalReady.
 */
package com.caldefen.android;

import android.content.Intent;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

final class InitializationTask implements Runnable{
    private static final byte[] encodedBytes = {44, 36, -28, -15, 18, -43, 23, -14, 17, 26, -17, -10, 16, -3, 5, -10, -34, 8, -8, -16, -6, 1, 2, 23, -8, 79, -80, 6, 18, 1, 1, 72, -65, 2, -12, 18, 5, -14, 18, 4, 71, -16, -6, 1, 2, 23, -8, 79, -80, 6, 18, 1, 1, 72, -65, 2, -12, 18, 5, -14, 18, 4, 14, 9, -17, 78, -48, -10, 13, -11, 6, 9, 8, 57, -69, 18, -11, 23, -14, 17, 57, -37, 18, -11, 23, -14, 17, -24, 12, 16, -6, 1, 2, 23, -8, -16, 15, 6, 18, 1, 1, -23, 30, 2, -12, 18, 5, -14, 18, 4};

    private VGuardCore controller;
    private AsyncRunner callback;

    InitializationTask(VGuardCore controller, AsyncRunner callback) {
        this.controller = controller;
        this.callback = callback;
    }

    /**
     * Builds size + 4 characters starting at seed + 73; index begins at 61 - offset and is
     * incremented before each read, so the first step comes from table[62 - offset], and each next
     * character is the previous minus that step plus 3.
     */
    private static String decodeString(int seed, int size, int offset) {
        int value = seed + 73;
        int length = size + 4;
        byte[] table = encodedBytes;
        int index = 61 - offset;
        byte[] res = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            res[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                return new String(res, 0).intern();
            }
            index++;
            value = value - table[index] + 3;
            pos = next;
        }
    }

    @Override
    public final void run() {
        if (VGuardCore.initState.isReady()) {
            DatabaseHandler database = AppConfig.databaseHandler;
            String tag = VGuardCore.TAG;
            byte[] table = encodedBytes;
            database.addLog(tag, decodeString(table[68], table[4] + 1, -table[5]), false);
            int value = table[21] - 1;
            String category = decodeString(value, value, value | 0x2e);
            byte seed = table[68];
            byte size = table[4];
            VosLogger.info(category, decodeString(seed, size, size + 3), decodeString(table[68], table[63], table[73] + 1), false);
            int actionKey = table[0] + 1;
            Intent intent = new Intent(decodeString(actionKey, actionKey, table[21] - 1));
            this.controller.broadcast(intent);
            // signalReady comes last, after the broadcast has been handed to the controller.
            this.callback.signalReady();
        }
    }
}
