/*
 * Runs a two-phase threat scan on a background thread and hands each phase's results to a
 * callback. start logs, then sets the volatile scanning flag and submits a ScanTask to a fresh
 * single-thread executor, but only when no scan is running. It then shuts that executor down, so
 * it takes no more work but still finishes the task. The task lazily builds a PackageScanner,
 * delivers its results and updates AlertManager, then lazily builds a DataScanner and does the
 * same. Both scanners and the NativeThreatsChecker stay on the controller and are reused by later
 * scans. A set interrupt flag after either phase, or any exception, ends the scan and clears
 * scanning so start can launch again.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public final class ScanController {
    /**
     * Source of deltas for ScanController.decode; the constructor and start also read single
     * entries as decode arguments.
     */
    public static final byte[] table = {37, -66, 11, -84, -1, -7, -1, -2, -9, 3, -9, -73, 81, -18, -4, 11, 14, -4, 11, -17,
            44, -22, 15, -16, -33, 39, -9, 0, 3, -11, -18, -4, 11, -54, -28, 81, -18, -4, 11, -80, 65, -4, 11, -13, 0,
            5, -2, -9, -3, -1, -21, 15, 0, -35, 14, -4, 11, 8, -34, 14, -4, 11, -42, 45, -3, -1, -5, -15, -36, 28, 11,
            -13, 0, 5, -2, -9, -3, -44, -28};
    /**
     * Combined with bit masks to form decode arguments in the constructor and start.
     */
    public static int mask = 255;

    // Decodes a string from the encoded table.
    public static String decode(final int n, final int n2, final int n3) {
        // Produces 23 - n3 bytes: the first is 115 - n2 and each later one adds the next table
        // entry plus 2. Index is advanced before each read, so reading starts at table[n + 5]; n =
        // 16 starts at table[21]. Chars come from the zero-high-byte String constructor, and the
        // result is interned.
        final byte[] table = ScanController.table;
        int index = n + 4;
        int value = 115 - n2;
        final int length = 23 - n3;
        final byte[] array = new byte[length];
        int i = -1;
        final int last = length - 1;
        while (true) {
            index++;
            i++;
            array[i] = (byte) value;
            if (i == last) {
                return new String(array, 0).intern();
            }
            value = value + table[index] + 2;
        }
    }

    public final Context context;

    /**
     * Receives each phase's result list with a label string; it is the VGuardCore passed to the
     * constructor.
     */
    private final LocationCallback resultSink;
    public final NativeThreatsChecker nativeChecker;
    /**
     * Stops start from launching a second concurrent scan and keeps the task loop running;
     * volatile so the caller and worker threads see each other's writes.
     */
    public volatile boolean scanning;
    /**
     * Set while a PackageScanner has just been built, and cleared once its results are delivered
     * or the scan stops; written from the worker thread.
     */
    private volatile boolean initialized;
    private final String tag;
    /**
     * Replaced by each start that launches a scan; scanFuture holds that launch's task.
     */
    public ExecutorService executor;
    public Future scanFuture;
    public PackageScanner packageScanner;
    private DataScanner dataScanner;
    /**
     * Handed to the PackageScanner only when it is created, and cleared after the first package
     * phase.
     */
    public JSONObject cachedJson;

    public ScanController(final Context context, final VGuardCore resultSink) {
        super();
        final byte[] table = ScanController.table;
        this.tag = decode(table[16], ScanController.mask & 0x1d, table[2]);
        this.context = context;
        this.resultSink = resultSink;
        // One native checker per controller, shared by both scanners.
        this.nativeChecker = new NativeThreatsChecker();
        this.scanning = false;
        this.initialized = false;
    }

    public final void start() {
        final byte[] table = ScanController.table;
        decode(table[16], ScanController.mask & 0x1d, table[2]);
        decode(table[20], table[27], table[16]);
        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decode(table[20], table[27], table[16]), true);
        final int mask = ScanController.mask;
        VosLogger.info(decode(table[2], mask & 0x20, mask & 0x13), decode(table[16], ScanController.mask & 0x1d, table[2]), decode(table[20], table[27], table[16]), true);
        // A call during a running scan submits nothing but still shuts down the executor from the
        // earlier start.
        if (!this.scanning) {
            this.scanning = true;
            this.scanFuture = (this.executor = Executors.newSingleThreadExecutor()).submit(new ScanTask());
        }
        // shutdown rejects new submissions but lets the queued task finish and the thread exit
        // afterwards, which is why each launch creates a fresh executor.
        this.executor.shutdown();
    }

    final class ScanTask implements Runnable {
        /**
         * Same object as ScanController.this, kept in a field.
         */
        private ScanController owner;

        private ScanTask() {
            super();
            this.owner = ScanController.this;
        }

        @Override
        public final void run() {
            try {
                while (this.owner.scanning) {
                    final ArrayList packageResults = new ArrayList<>();
                    final ArrayList dataResults = new ArrayList<>();
                    if (this.owner.packageScanner == null) {
                        this.owner.packageScanner = new PackageScanner(this.owner.context, this.owner.nativeChecker, this.owner.cachedJson);
                        this.owner.initialized = true;
                    }
                    packageResults.addAll(this.owner.packageScanner.detectThreats());
                    this.owner.cachedJson = null;
                    // Only reads the interrupt flag, without clearing it. An interrupt during the
                    // package phase drops that phase's results instead of delivering them, and
                    // resets both flags.
                    if (Thread.currentThread().isInterrupted()) {
                        decode(128, ScanTask.mask >>> 2, -ScanTask.table[25]);
                        decode(ScanTask.mask >>> 1, ScanTask.table[152], ScanTask.table[152] | 0x20);
                        // Inside ScanTask, the unqualified decode and table resolve to the nested
                        // ones, not ScanController's.
                        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decode(ScanTask.table[27], ScanTask.table[159], ScanTask.table[149] + 1), true);
                        VosLogger.error(decode(ScanTask.table[5], ScanTask.table[5] & 0x1a, ScanTask.table[152]), decode(128, ScanTask.mask >>> 2, -ScanTask.table[25]), decode(ScanTask.table[27], ScanTask.table[159], ScanTask.table[149] + 1), true);
                        this.owner.scanning = false;
                        this.owner.initialized = false;
                        return;
                    }
                    // Package results reach the sink before the data phase starts, so a consumer
                    // gets them even if the data phase later fails.
                    this.owner.resultSink.accept(packageResults, decode(139, ScanTask.table[143], 33));
                    this.owner.initialized = false;
                    AlertManager.getInstance().update(this.owner.context, decode(26, 18, ScanTask.table[163] + 1), true);
                    if (this.owner.dataScanner == null) {
                        this.owner.dataScanner = new DataScanner(this.owner.context, this.owner.nativeChecker);
                    }
                    dataResults.addAll(this.owner.dataScanner.detectThreats());
                    // initialized was already cleared after the package phase, so only scanning is
                    // reset; the package results are already delivered.
                    if (Thread.currentThread().isInterrupted()) {
                        decode(128, ScanTask.mask >>> 2, -ScanTask.table[25]);
                        decode(90, ScanTask.table[152], ScanTask.table[152] | 0x20);
                        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decode(ScanTask.mask & 0x1f6, ScanTask.table[159], ScanTask.table[149] + 1), true);
                        VosLogger.error(decode(ScanTask.table[5], ScanTask.table[5] & 0x1a, ScanTask.table[152]), decode(128, ScanTask.mask >>> 2, -ScanTask.table[25]), decode(ScanTask.mask & 0x1f6, ScanTask.table[159], ScanTask.table[149] + 1), true);
                        this.owner.scanning = false;
                        return;
                    }
                    // Clearing scanning before the data results are delivered ends the loop, and
                    // lets a later start launch a new scan.
                    this.owner.scanning = false;
                    this.owner.resultSink.accept(dataResults, decode(162, -ScanTask.table[21], 33));
                    final int n = -ScanTask.table[14];
                    AlertManager.getInstance().update(this.owner.context, decode(119, n, n + 5), true);
                }
            }
            catch (Exception ex) {
                decode(128, ScanTask.mask >>> 2, -ScanTask.table[25]);
                decode(128, ScanTask.mask >>> 2, -ScanTask.table[25]);
                // A failed scan ends, so the next start scans again.
                this.owner.scanning = false;
                this.owner.initialized = false;
            }
        }

        private static final byte[] table = {107, -12, -118, -38, -19, -1, -16, 13, -1, -16, 49, 23, -79, 4, -20, 14, -10,
                73, -20, 14, -76, -8, -9, 12, -16, -3, -6, 2, -7, 12, -2, 56, -62, 55, -48, -24, 9, -13, 10, 1, -22, -2,
                13, -1, -16, 75, -76, -8, -9, 12, -16, -3, -6, 2, -7, 12, -2, 65, -68, -8, -17, 12, -16, 79, -47, -28,
                -20, 14, -10, 73, -20, 13, -1, -16, 49, 23, -79, 4, -20, 14, -10, 73, -22, 16, -76, -8, -9, 12, -16, -3,
                -6, 2, -7, 12, -2, 13, -1, -16, 75, -76, -8, -9, 12, -16, -3, -6, 2, -7, 12, -2, 65, -68, -8, -17, 12,
                -16, 79, -47, -28, -20, 14, -10, 73, -22, 54, -47, -24, 9, -13, 10, 1, -22, -2, 12, -49, 17, -20, 11,
                28, -44, 4, -5, -8, 6, 9, -13, 10, 1, -22, 31, -22, -17, 0, -2, -2, -8, 11, 30, -40, 5, -14, -6, 5, 24,
                24, -30, 23, 9, -13, 10, 1, -22, 31, -22, -17, 0, -2, -2, -8, 11, 30, -40, 5, -14, -6, 5, 24, 22};
        private static int mask = 75;

        // Decodes a string from the encoded table.
        private static String decode(final int n, final int n2, final int n3) {
            // Produces 30 - n2 bytes: the first is n3 + 83 and each later one subtracts the next
            // table entry and 3. Reading starts at table[n + 5] because index is advanced before
            // each read; n = 128 starts at table[133].
            int index = n + 4;
            final int length = 30 - n2;
            final byte[] table = ScanTask.table;
            int value = n3 + 83;
            final byte[] array = new byte[length];
            int i = 0;
            while (true) {
                array[i] = (byte) value;
                i++;
                index++;
                if (i == length) {
                    return new String(array, 0).intern();
                }
                value = value - table[index] - 3;
            }
        }
    }
}
