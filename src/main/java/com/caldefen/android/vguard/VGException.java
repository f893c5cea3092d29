package com.caldefen.android.vguard;

/**
 * Checked error raised by the SDK's start-up, engine and network steps.
 */
public class VGException extends Exception {
    public VGException(String message) {
        super(message);
    }
}
