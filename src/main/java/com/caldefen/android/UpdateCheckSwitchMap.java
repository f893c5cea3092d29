/*
 * Builds a table from OTAUpdateCheck ordinals to the case numbers 1, 2 and 3 for SIGNATURE,
 * PROFILE and FIRMWARE; any other constant maps to 0.
 */
package com.caldefen.android;

import com.caldefen.android.vguard.OTAUpdateCheck;

// Maps OTAUpdateCheck constants to switch case indices.
public final class UpdateCheckSwitchMap
{
    /**
     * Sized from values() when the class is initialised, so there is one slot per constant.
     */
    public static final int[] CASE_BY_CHECK = new int[OTAUpdateCheck.values().length];

    static
    {
        // Catching NoSuchFieldError lets initialisation carry on when a constant is absent at run
        // time.
        try {
            CASE_BY_CHECK[OTAUpdateCheck.SIGNATURE.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_CHECK[OTAUpdateCheck.PROFILE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_CHECK[OTAUpdateCheck.FIRMWARE.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
    }
}
