/*
 * Reports a thread's uncaught exception: it builds an error report from the throwable and passes
 * its text, with the context from VGuardCore.getContext, to VTrackWebService.saveStacktrace.
 * Before and after that call, strings made by decode from the class's byte table are interned.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

final class CrashReporter2 implements Thread.UncaughtExceptionHandler {

    private VGuardCore owner;

    CrashReporter2(VGuardCore owner) {
        this.owner = owner;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final byte[] data = encodedBytes;
        decode(53, data[13] + 1, data[16]).intern();
        int i = data[13] + 1;
        decode(i, i, i | 0x1b).intern();
        decode(53, data[13] + 1, data[16]).intern();
        byte b2 = data[54];
        decode(data[14], b2, b2 - 2).intern();

        VTrackWebService webService = new VTrackWebService();
        webService.saveStacktrace(ErrorReport.buildReport(ex).toString(), VGuardCore.getContext());

        decode(53, data[13] + 1, data[16]).intern();
        int i1 = -data[5];
        decode(i1, i1, data[9] - 1).intern();
    }

    private static String decode(final int n, final int n2, final int j) {
        final byte[] encodedBytes = CrashReporter2.encodedBytes;
        int n8 = 86 - n2;
        int n5 = 56 - n;
        // The result has j + 8 characters. The first is 86 - n2, and each later one is the
        // previous value minus the next table entry plus 5, with reading starting at index 57 - n.
        final byte[] array = new byte[j + 8];
        int n4 = 0;
        while (true) {
            ++n5;
            final int next = n4 + 1;
            array[n4] = (byte) n8;
            if (next == array.length) {
                break;
            }
            n8 = n8 - encodedBytes[n5] + 5;
            n4 = next;
        }
        // With a hibyte of 0, each byte b becomes the char b & 0xff.
        return new String(array, 0);
    }

    private static final byte[] encodedBytes = {96, 82, -123, 50, 20, -41, 25, -12, 19, 28, -15, -8, 18, -1, 7, -8, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, -15, -5, 18, 9, 2, 47, 31, 20, 44, -77, 18, -6, 6, 2,
    3, 76, 5, 5, 5, 5, 5, 5, 5, 5, -8, 31, -30, -25, -15, 7, 19, 74, -8, 5, 5, 5, 5, 5, 5, 5, 5,};
}
