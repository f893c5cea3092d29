package com.caldefen.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * A {@link Runnable} that runs the initialization step for the given context,
 * then counts down the callback's latch and stops the callback.
 */
final class InitCompletionTask implements Runnable {

    private Context context;
    private AsyncRunner callback;

    InitCompletionTask(Context context, AsyncRunner callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // If this call throws, countDown and stop are both skipped, so a waiter on the latch is
        // never released.
        VGuardCore.loadConfiguration(context);
        // signal the callback for init completion.
        AsyncRunner callback = this.callback;
        CountDownLatch readyLatch = callback.readyLatch;
        // A null latch means nobody waits for the signal, but stop still runs.
        if (readyLatch != null) {
            readyLatch.countDown();
        }

        callback.stop();
    }
}
