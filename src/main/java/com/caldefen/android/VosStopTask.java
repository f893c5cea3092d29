/*
 * Stops the VosWrapper held by the owner's vosStarter, then logs a decoded message followed by
 * that wrapper's device fingerprint, both to AppConfig's database and through VosLogger. The
 * fingerprint is read after stopVOS, once per log call.
 */
package com.caldefen.android;

import vkey.android.vos.VosWrapper;

final class VosStopTask implements Runnable {

    private VGuardCore owner;

    VosStopTask(VGuardCore owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        VosWrapper vos;
        // Without a VOS starter or a wrapper, nothing is stopped or logged.
        if (this.owner.vosStarter != null) {
            vos = this.owner.vosStarter.vos;
        } else {
            return;
        }

        if (vos != null) {
            vos.stopVOS();
            final byte[] data = encodedBytes;
            byte b1 = data[29];
            // data[29] = 6 and -data[73] = 55 give a 59-char message from entries 16 to 73.
            AppConfig.databaseHandler.addLog(VGuardCore.TAG,
                    decode(b1, -data[73], b1).intern() + this.owner.vosStarter.vos.getDeviceFingerprint(), true);
            byte b3 = data[18];
            // DT is 4 chars from entries 74 to 76, the table's end, and DS is 13 chars from
            // entries 4 to 15.
            final String DT = decode(data[48], b3, b3 | 0x23).intern();
            final String DS = decode(data[18], data[72], data[18]).intern();
            VosLogger.info(DT, DS, decode(data[29], -data[73], data[29]).intern() +
                this.owner.vosStarter.vos.getDeviceFingerprint(), true);
        }
    }

    /**
     * Builds j + 4 chars: the first from 86 - n, each next one by adding the table entry at the
     * running index, starting at 2 * n2 + 4, plus 1.
     */
    private static String decode(final int n, final int j, final int n2) {
        int n3 = 4 + n2 * 2;
        final byte[] encodedBytes = VosStopTask.encodedBytes;
        int c = 86 - n;
        final byte[] array = new byte[j + 4];
        int i = 0;
        while (true) {
            final int next = i + 1;
            array[i] = (byte) c;
            if (next == array.length) {
                break;
            }
            c = c + encodedBytes[n3] + 1;
            ++n3;
            i = next;
        }
        return new String(array, 0);
    }

    private static final byte[] encodedBytes = {74, -94, 40, 98, -16, 45, -21, 16, -15, -24, 19, 12, -14, 5, -3, 12, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 82, -11, -3, 6, -14, 18, 0, -4, -14, -70, 67, 0, -3, 14, 6, -10, 3, -16, -2, -69, 64, 4, 13, -16, 12, -83, 82, -12, 12, -2, -17, 10, 7, -10, -79, 53, -8, 3, -52, 86, -15, 10, -13, -73, 67, 1, 9, -55, 36, -6, 10,};
}
