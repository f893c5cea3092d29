/*
 * Reruns VGuardCore.init with the owner's context and builder; PermissionCallback2 posts it after
 * a rejected submit.
 */
package com.caldefen.android;

 final class RetryTask implements Runnable{
    private PermissionCallback2 owner;

    RetryTask(PermissionCallback2 owner) {

        this.owner = owner;
    }

    @Override public final void run() {

        VGuardCore.init(this.owner.context, this.owner.builder);
    }
}
