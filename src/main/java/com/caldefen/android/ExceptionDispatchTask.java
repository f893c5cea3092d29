/*
 * Hands the captured exception to the controller's exceptionHandler when run; the handler is read
 * at run time, not at construction, and a null handler makes run() throw NullPointerException.
 */
package com.caldefen.android;

final class ExceptionDispatchTask implements Runnable {
    private VGuardCore controller;
    private Exception error;

    ExceptionDispatchTask(VGuardCore controller, Exception error) {
        this.controller = controller;
        this.error = error;
    }

    @Override
    public final void run() {
        this.controller.exceptionHandler.handleException(this.error);
    }
}
