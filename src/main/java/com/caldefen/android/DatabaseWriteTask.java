/*
 * Runnable that writes one name and value pair through DatabaseHandler.writeEntry, then counts
 * down the callback's optional ready latch and calls stop() on it, in that order, so a waiting
 * thread is released before the runner is stopped.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.util.concurrent.CountDownLatch;

public final class DatabaseWriteTask implements Runnable {
    private DatabaseHandler database;
    private String name;
    private String value;
    /**
     * Holds the constructor's flush argument and is passed unchanged as writeEntry's last
     * parameter.
     */
    private boolean paused;
    private AsyncRunner callback;

    public DatabaseWriteTask(DatabaseHandler database, String name, String value, boolean flush, AsyncRunner callback) {
        this.database = database;
        this.name = name;
        this.value = value;
        this.paused = flush;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // If the write throws, the latch is never counted down and stop() is not called.
        DatabaseHandler.writeEntry(this.database, this.name, this.value, this.paused);
        AsyncRunner callback = this.callback;
        CountDownLatch latch = callback.readyLatch;
        if (latch != null) {
            latch.countDown();
        }
        callback.stop();
    }
}
