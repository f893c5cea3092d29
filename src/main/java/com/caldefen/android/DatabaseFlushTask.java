package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.util.concurrent.CountDownLatch;

public final class DatabaseFlushTask implements Runnable {
    private DatabaseHandler database;
    private AsyncRunner callback;

    public DatabaseFlushTask(DatabaseHandler database, AsyncRunner callback) {
        this.database = database;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // If the flush throws, neither the latch nor stop() is reached, so a thread waiting on
        // the latch keeps waiting.
        DatabaseHandler.flushDatabase(this.database);
        AsyncRunner callback = this.callback;
        CountDownLatch latch = callback.readyLatch;
        // The latch is optional. When present, it is counted down before stop() runs.
        if (latch != null) {
            latch.countDown();
        }
        callback.stop();
    }
}
