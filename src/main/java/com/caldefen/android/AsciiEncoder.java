package com.caldefen.android;

import java.nio.charset.StandardCharsets;

@Deprecated
public final class AsciiEncoder {
    private static final byte[] encodedBytes = {51, 117, -14, -75, -22, -22, 12, -17, 3, -20, 10, -18, 77, -82, 7, -29, 84, -83, -6, -10, 79, -71, -8, 64, -83, -12, 4, -5};
    private static String exceptionMessage;

    // Decodes the exception message from the delta table.
    static {
        // Builds 25 bytes from entries 4..27, which ends exactly at the table end.
        byte[] out = new byte[25];
        int index = 4;
        int value = 80;
        int count = 0;
        while (true) {
            out[count] = (byte) value;
            if (++count == 25) {
                exceptionMessage = new String(out, 0).intern();
                break;
            }
            int next = value - encodedBytes[index];
            index++;
            value = next - 5;
        }
    }

    public static byte[] toAsciiBytes(String str) {
        // Null input throws IllegalArgumentException; characters outside ASCII are encoded as '?'.
        if (str != null) {
            return str.getBytes(StandardCharsets.US_ASCII);
        }
        throw new IllegalArgumentException(exceptionMessage);
    }
}
