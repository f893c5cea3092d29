package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

/**
 * Runnable that decodes two strings from the table, then reapplies the edit text's current state.
 */
public final class StringDecoderTask implements Runnable {
    private static final byte[] encodedBytes = {107, -12, -118, -38, -17, -3, 58, -77, 6, 1, -25, 70, -56, -18, 5, -19, -2, 1, 0, 49, -74, 9, -3, -23, -2, 8, 50, -66, 1, -25, 18, -18, 9, -22, 9, 49, -45, 6, -13, -23, -3, -23, -2, 8, 27, -36, -10, -16, 27, -22, -24, -1, 6, -12, -13, 31, -23, -3, -23, -2, 8, 21, -31, -25, 18, -18, 9, -22, 9, 63, -84, -4, 38, -49, -4, 3, -8, -3, -19, -2, 12, -24, 6, -11, -4, 38, -42, 2, -18, 2, -3, -4, 63, -73, -6, -12, 6, -29, 84, -22, -9, 0, -66, -11};
    private VKSecureEditText editText;

    public StringDecoderTask(VKSecureEditText editText) {
        this.editText = editText;
    }

    // Rebuilds a string from the delta table starting at the given offset.
    private static String decode(int offset, int start, int length) {
        int value = 115 - start * 16;
        int size = length * 4 + 49;
        byte[] bytes = encodedBytes;
        int index = 52 - offset * 48;
        byte[] out = new byte[size];
        int count = 0;
        while (true) {
            int next = count + 1;
            // The int is cut to its low 8 bits; new String(out, 0) then maps each byte to the char
            // with that unsigned value.
            out[count] = (byte) value;
            if (next == size) {
                return new String(out, 0);
            }
            int delta = -bytes[index];
            index++;
            value = value + delta - 5;
            count = next;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte[] bytes = encodedBytes;
        byte first = bytes[9];
        // With these arguments the two decodes read entries 4..51 and 52..103, ending exactly at
        // the table end.
        decode(first, first, bytes[18]).intern();
        byte second = bytes[18];
        decode(second, second, bytes[9]).intern();
        VKSecureEditText vKSecureEditText = this.editText;
        VKSecureEditText.applyState(vKSecureEditText, VKSecureEditText.getCurrentState(vKSecureEditText));
    }
}
