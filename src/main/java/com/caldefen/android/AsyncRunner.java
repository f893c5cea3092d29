/*
 * Runs submitted tasks one at a time on a single background thread, and offers a one-shot latch
 * that other threads can await until signalReady is called. signalReady releases the latch and
 * then shuts the thread down. Once stop has set the executor to null, submit ignores any further
 * tasks.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncRunner
{
    private static final byte[] encoded = { 94, 95, -45, -42, 19, -19, -2, 18, -1, -5, 3, -31, 18, 13, 4, -13, -6, 2, -69, 83, -11, 13, -1, -16, 11, 8, -9, -78, 19, -19, -2, 18, -1, -5, 3, -31, 18, 13, 4, -13, -6, 2, -69, 71, 8, 5, -84, 83, -11, 13, -1, -16, 11, 8, -9 };
    private static String TAG;
    private ExecutorService executor;
    public CountDownLatch readyLatch;

    // Decodes a string from the encoded table.
    private static String decodeString(final int n, final int n2, final int n3) {
        // Each output byte is the previous one plus the table entry at a running index. The first
        // byte is n3 * 3 + 101, reading starts at index n * 24 + 4, and the length is 28 - n2 * 3.
        int n4 = n3 * 3 + 101;
        int n5 = n * 24 + 4;
        int length = 28 - n2 * 3;
        final byte[] encodedEntry = AsyncRunner.encoded;
        final byte[] array = new byte[length];
        int n6 = 0;
        while (true) {
            final int n7 = n6 + 1;
            array[n6] = (byte)n4;
            if (n7 == length) {
                break;
            }
            n4 += encodedEntry[n5];
            ++n5;
            n6 = n7;
        }
        // A high byte of 0 maps each byte to the char with the same low eight bits.
        return new String(array, 0);
    }

    public AsyncRunner() {
        this.executor = Executors.newSingleThreadExecutor();
        this.readyLatch = new CountDownLatch(1);
    }

    public final void signalReady() {
        if (this.readyLatch != null) {
            this.readyLatch.countDown();
        }
        this.stop();
    }

    public final void submit(final Runnable runnable) {
        if (this.executor != null) {
            if (this.executor.isShutdown() || this.executor.isTerminated()) {
                // The executor was shut down: start a fresh one and record it
                this.executor = Executors.newSingleThreadExecutor();
                final DatabaseHandler handler = AppConfig.databaseHandler;
                final String tag = AsyncRunner.TAG;
                // encoded[8] is -1, so n is 1 and the call reads 27 entries, from index 28 through
                // the table's last one.
                final int n = -AsyncRunner.encoded[8];
                handler.addLog(tag, decodeString(n, n - 1, n - 1).intern(), false);
            }
            this.executor.execute(runnable);
        }
    }

    public void stop() {
        if (this.executor != null) {
            final byte b = AsyncRunner.encoded[8];
            decodeString(b + 1, -b, -b - 1).intern();
            this.executor.shutdown();
            this.executor = null;
        }
    }

    static {
        AsyncRunner.TAG = AsyncRunner.class.getSimpleName();
    }
}
