/*
 * Passes the captured exception to the controller's exceptionHandler when run, reading the handler
 * at that moment; if no handler is set, the exception is dropped and no call is made.
 */
package com.caldefen.android;

final class NullSafeExceptionDispatchTask implements Runnable {
    private VGuardCore controller;
    private Exception error;

    NullSafeExceptionDispatchTask(VGuardCore controller, Exception error) {
        this.controller = controller;
        this.error = error;
    }

    @Override
    public final void run() {
        if (this.controller.exceptionHandler != null) {
            this.controller.exceptionHandler.handleException(this.error);
        }
    }
}
