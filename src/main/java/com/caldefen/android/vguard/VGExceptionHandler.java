package com.caldefen.android.vguard;

/**
 * Receives the errors that the SDK reports to the app.
 */
public interface VGExceptionHandler {
    void handleException(Exception e);
}
