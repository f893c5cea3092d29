/*
 * Posted after a rejected init submission, it restarts VGuardCore.init with the listener's context
 * and builder.
 */
package com.caldefen.android;

 final class RetryTask implements Runnable{
    private InitPermissionListener owner;

    RetryTask(InitPermissionListener owner) {

        this.owner = owner;
    }

    @Override public final void run() {

        VGuardCore.init(this.owner.context, this.owner.builder);
    }
}
