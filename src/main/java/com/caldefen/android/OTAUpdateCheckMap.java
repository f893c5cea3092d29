/*
 * Builds a table indexed by OTAUpdateCheck ordinal, filled once when the class loads.
 */
package com.caldefen.android;

import com.caldefen.android.vguard.OTAUpdateCheck;

// Maps OTAUpdateCheck constants to switch case indices.
public final class OTAUpdateCheckMap {
    /**
     * Sized from values(), so every ordinal is a valid index; unassigned slots stay 0.
     */
    public static final int[] CASE_BY_CHECK = new int[OTAUpdateCheck.values().length];

    static {
        // Each guard stands alone, so a constant missing at runtime leaves only its slot 0.
        try {
            CASE_BY_CHECK[OTAUpdateCheck.FIRMWARE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_CHECK[OTAUpdateCheck.SIGNATURE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_CHECK[OTAUpdateCheck.PROFILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
