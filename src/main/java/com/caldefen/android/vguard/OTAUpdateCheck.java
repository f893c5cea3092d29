package com.caldefen.android.vguard;

/**
 * The over-the-air checks the web service can run.
 */
public enum OTAUpdateCheck {
    FIRMWARE,
    SIGNATURE,
    PROFILE
}
