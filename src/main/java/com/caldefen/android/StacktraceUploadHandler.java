/*
 * When a thread dies from an uncaught throwable, this builds an ErrorReport from it, saves the
 * report's text through webService.saveStacktrace with the stored Context, and then adds the
 * throwable's message to the database log. The throwable is not rethrown or passed to any other
 * handler.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class StacktraceUploadHandler implements java.lang.Thread.UncaughtExceptionHandler {
    private static final byte[] ENCODED = {53, 51, 57, -5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 20, 44, -77, 18, -6, 6, 2, 3, 76, 5, 5, 5, 5, 5, 5, 5, 5, -8, 31,
            -30, -25, -15, 7, 19, 74, -8, 5, 5, 5, 5, 5, 5, 5, 5, -15, -5, 18, 9, 2, 47, 31, 7, -25, 22, 3, -3, 25, -9,
            8, 20, -13, -8, 1, 18, 11, 3};
    /**
     * Read only as offset + 5 = 41, the start value for one decode call.
     */
    private static int offset = 36;
    private VTrackWebService webService;
    private Context context;

    public StacktraceUploadHandler(VTrackWebService webService, Context context) {
        this.webService = webService;
        this.context = context;
    }

    // Rebuilds an obfuscated string from the delta-encoded bytes in ENCODED.
    private static String decode(int start, int index, int size) {
        // Yields size + 8 chars starting at 86 - start. Each later char subtracts the next ENCODED
        // byte and adds 5, reading from ENCODED[79 - index] upward. For example, decode(s, i, -6)
        // gives 86 - s, then that minus ENCODED[79 - i] plus 5. This helper does not intern its
        // result; the callers do.
        int position = 78 - index;
        int value = 86 - start;
        byte[] data = ENCODED;
        int length = size + 8;
        byte[] bytes = new byte[length];
        int count = -1;
        int last = length - 1;
        while (true) {
            count++;
            bytes[count] = (byte) value;
            if (count == last) {
                return new String(bytes, 0);
            }
            position++;
            value = value - data[position] + 5;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        byte[] data = ENCODED;
        int start = data[90] - 1;
        decode(start, start, data[86]).intern();
        decode(start, start | 0x29, 27).intern();
        decode(start, start, data[86]).intern();
        decode(data[44], data[60], data[90] - 1).intern();
        t.getName();

        // The report is saved before the log line is added, so the stacktrace is stored even if
        // addLog fails. If saveStacktrace throws, no log line is written.
        webService.saveStacktrace(ErrorReport.buildReport(ex).toString(), context);

        decode(start, start, data[86]).intern();
        decode(offset + 5, data[46] - 1, 27).intern();
        AppConfig.databaseHandler.addLog(AppConfig.logTag, ex.getMessage(), true);

    }
}
