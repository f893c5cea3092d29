/*
 * Opens the private shared preferences named by a string that decode rebuilds from the byte table,
 * stores them and a new IntegrityChecker for the context in static fields of VGuardCore, and only
 * then calls signalReady on the AsyncRunner, so the signal follows both assignments.
 */
package com.caldefen.android;

import android.content.Context;

final class StorageInitTask implements Runnable {

    private Context context;
    private AsyncRunner initCallback;

    StorageInitTask(Context context, AsyncRunner initCallback) {
        this.context = context;
        this.initCallback = initCallback;
    }

    @Override
    public void run() {

        final Context context = this.context;

        String prefsName = decode(encodedBytes[25] + 1);

        VGuardCore.preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        VGuardCore.integrityChecker = new IntegrityChecker(this.context);
        this.initCallback.signalReady();
    }

    /**
     * Builds 40 - 2i chars: the first from i * 4 + 118, each next one by subtracting the table
     * entry at the running index, starting at 2i + 4, and then 1. encodedBytes[25] is -1, so i = 0
     * gives 40 chars from entries 4 to 42, the table's last.
     */
    private static String decode(final int i) {
        final byte[] encodedBytes = StorageInitTask.encodedBytes;
        int k = i * 4 + 118;
        final int init = i * 2;
        final int l = 40 - init;
        int n = init + 4;
        final byte[] array = new byte[l];
        int j = 0;
        while (true) {
            final int n4 = j + 1;
            array[j] = (byte) k;
            if (n4 == l) {
                return new String(array, 0).intern();
            }
            k = k - encodedBytes[n] - 1;
            ++n;
            j = n4;
        }
    }

    private static final byte[] encodedBytes = {113, -68, -67, 106, 10, 5, -21, 74, -52, -14, 9, -15, 2, 5, 4, 53, -73, 14, -15, 19, -18, 13, 53, -52, -16, -1, 43, -38, 4, 30, -52, 14, -12, 44, -44, 16, -3, -3, -2, -16, 8, -1, -14};
}
