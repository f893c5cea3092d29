/*
 * Serves as a thread's handler for uncaught throwables: it renders an error report from the
 * throwable, gives that text and the core's context to a new web service object to save, and logs
 * the same text as an error. Log labels are rebuilt at run time from a private byte table.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private VGuardCore owner;
    private static final byte[] encodedStrings = {76, -27, 114, 81, -20, 41, -25, 12, -19, -28, 15, 8, -18, 1, -7, 8, -5, -5, -5, -5,
            -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
            -5, -5, -5, 32, -10, 6, 15, 5, -18, -9, -2, -47, -31, -20, -44, 77, -18, 6, -6, -2, -3, -76, -5, -5, -5, -5,
            -5, -5, -5, -5, 8, -31, 30, 25, 15, -7, -19, -74, 8, -5, -5, -5, -5, -5, -5, -5, -5};

    // Rebuilds a string from the delta-encoded table, starting at the given table offset.
    private static String decodeString(int start, int length, int offset) {
        // Output holds length + 4 bytes. The first is 86 - start, and each later byte adds the
        // next table entry, from offset + 5 onward, plus 5. So length 1 yields 5 bytes, built from
        // entries offset + 5 through offset + 8.
        int size = length + 4;
        int index = offset + 4;
        byte[] data = encodedStrings;
        int value = 86 - start;
        byte[] out = new byte[size];
        int i = 0;
        while (true) {
            int next = i + 1;
            out[i] = (byte) value;
            if (next == size) {
                // The cast keeps the low 8 bits of each running value, and this String constructor
                // maps each byte to a character in the 0-255 range. intern returns the shared
                // canonical instance.
                return new String(out, 0).intern();
            }
            index++;
            value = value + data[index] + 5;
            i = next;
        }
    }

    CrashReporter(VGuardCore o) {
        owner = o;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        byte[] data = encodedStrings;
        decodeString(data[13] - 1, -data[56], -data[13]);
        decodeString(data[13] - 1, -data[59], 55);
        decodeString(data[13] - 1, -data[56], -data[13]);
        decodeString(-data[57], -data[57] + 2, 48);

        VTrackWebService webService = new VTrackWebService();
        // The report is rendered once, so the saved copy and the logged copy are identical.
        String messageBody = ErrorReport.buildReport(ex).toString();

        webService.saveStacktrace(messageBody, VGuardCore.getContext());

        VosLogger.error(decodeString(data[7] + 1, data[13] - 1, (data[13] - 1) | 0x2d), decodeString(data[13] - 1, -data[56], -data[13]), messageBody, false);
        decodeString(data[13] - 1, -data[56], -data[13]);
        decodeString(data[5], -data[59], -data[59] & 0x2b);
    }
}
