/*
 * Copies schedule settings field by field from a CryptoHelper and decodes strings from a static
 * byte table. Instances come only from the two non-public constructors, so only code in this
 * package can create them. Most fields are final, but expiryDate can be reassigned after
 * construction. equals compares the flag, both hours and the trimmed strings, while hashCode uses
 * only the flag and the hours.
 */
package com.caldefen.android;

import android.content.Context;

import java.util.Objects;

/**
 * Settings copied from a {@link CryptoHelper}.
 */
public final class ScheduleConfig {
    public String expiryDate;
    public final int endHour;
    public final String timeZoneId;
    public final int startHour;
    public final boolean enabled;
    public final Context context;
    public static final byte[] keyBytes;
    public static int flagMask = 155;

    /**
     * Maps the helper's fields by position: timeout becomes startHour, limit becomes endHour,
     * debug becomes enabled, label becomes expiryDate, and prefix becomes timeZoneId.
     */
    private ScheduleConfig(CryptoHelper helper) {
        this.startHour = helper.timeout;
        this.endHour = helper.limit;
        this.enabled = helper.debug;
        this.expiryDate = helper.label;
        this.timeZoneId = helper.prefix;
        this.context = helper.context;
    }

    /**
     * The byte parameter is never read; this constructor only gives the package a way to reach the
     * private one.
     */
    ScheduleConfig(CryptoHelper helper, byte unused) {
        this(helper);
    }

    static {
        keyBytes = new byte[]{49, 38, 124, 113, -29, -19, 15, 17, -21, -4, 8, 25, -29, -4, 4, -11, 1, 11, -4, 8, 69, -76, 3, -4, 4, -11, 1, 83, -66, -3, -2, -2, -5, 52, 26, -11, -2, -50, 42, 10, 0, -87, 22, -9, 10, 5, -21, 11, -4, 8, -24, 3, -19, 15, 6, -21, 11, -4, 8, 6, -6, -19, 8, 7, -9, 13, 1, -15, 0, 80, -69, -19, 8, 7, -9, -7, 89, -68, 3, -19, 15, 43, 26, 3, -19, 15, 6, -21, 11, -4, 8, 6, -21, 11, -4, 8, 6, -27, 11, 1, 9, 11, -4, 8, 69, -76, 3, -4, 4, -11, 1, 83, -69, -9, 10, 42, 26, -15, 0, 80, -73, -10, 83, -87, 14, -11, 12, -1, -5, 78, -84, 11, -4, 8, 69, -76, 3, -4, 4, -11, -4, 0, 8, 1, -5, 8, -19, 15, 0, 0, 0, 76, -32, 0, 32, -55, 0, 68, -40, 0, 14, -51, 0, 51, -57, 0, -87, 22, -19, 8, 7, -9, -7, 26, -5, 3, -19, 15, -24, -87, 8, -1, 19, -17, -2, 21, -21, 11, -4, 8, -24, -15, 0, 80, -73, -10, 83, -78, -1, -5, 84, -87, 14, -11, 12, -1, -5, 78, -84, 11, -4, 8, 69, -76, 3, -4, 4, -11, 11, -4, 8, 69, -90, 11, 1, 9, 69, -68, -5, -10, 3, 4, 11, -24, 63, 26};
    }

    /**
     * Decodes a string from {@link #keyBytes}: the arguments give the first
     * character, the start position in the table and the length.
     */
    public static String decode(int scan, int limit, int timeout) {
        // Length is 28 - timeout and must be at least 1, so timeout must be at most 27, because
        // chars[0] is written before the length check; for example, timeout 27 yields one
        // character, 121 - scan, with no table read.
        int value = 121 - scan;
        int position = 217 - limit;
        int length = 28 - timeout;
        byte[] chars = new byte[length];

        for (int i = 0; ; i++) {
            chars[i] = (byte) value;
            // Position advances before each read, so the first byte used is keyBytes[218 - limit].
            position++;
            if (i == length - 1) break;
            value -= keyBytes[position];
        }

        // The high byte is 0, so each stored byte becomes a character from 0 to 255.
        return new String(chars, 0).intern();
    }

    @Override
    public final boolean equals(final Object other) {
        // instanceof also rejects null.
        if (!(other instanceof ScheduleConfig)) {
            return false;
        }
        final ScheduleConfig rhs = (ScheduleConfig) other;
        // expiryDate and timeZoneId compare after trim, so surrounding whitespace is ignored;
        // context is not compared.
        return rhs.enabled == this.enabled
                && rhs.expiryDate.trim().equals(this.expiryDate.trim())
                && rhs.startHour == this.startHour
                && rhs.endHour == this.endHour
                && rhs.timeZoneId.trim().equals(this.timeZoneId.trim());
    }

    /** From fields that equals compares as they are, so equal configs hash alike. */
    @Override
    public final int hashCode() {
        return Objects.hash(enabled, startHour, endHour);
    }
}
