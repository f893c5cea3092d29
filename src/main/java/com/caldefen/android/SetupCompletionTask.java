package com.caldefen.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * A {@link Runnable} that runs the setup step of the owner for the given
 * context, then counts down the callback's latch and stops the callback.
 */
final class SetupCompletionTask implements Runnable {

    private VGuardCore owner;
    private Context context;
    private AsyncRunner callback;

    SetupCompletionTask(VGuardCore owner, Context context, AsyncRunner callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Setup runs first, and the latch is counted down only if it returns normally. An
        // exception here leaves waiters blocked and the callback not stopped.
        owner.prepare(context);
        // signal the callback for setup completion.
        AsyncRunner callback = this.callback;
        CountDownLatch readyLatch = callback.readyLatch;
        // A null latch means nobody waits for setup, but stop is still called.
        if (readyLatch != null) {
            readyLatch.countDown();
        }

        callback.stop();
    }
}
