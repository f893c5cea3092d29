package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

/**
 * Runnable that acts only while an update or a focus change is pending on the edit text.
 */
public final class GuardedStringDecoderTask implements Runnable {
    private static final byte[] encodedBytes = {53, 96, 57, 78, -12, 2, 63, -72, 11, 6, -20, 75, -51, -13, 10, -14, 3, 6, 5, 54, -69, 14, 2, -18, 3, 13, 55, -61, 6, -20, 23, -13, 14, -17, 14, 54, -40, 11, -8, -18, 2, -18, 3, 13, 32, -31, -5, -11, 32, -17, -19, 4, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -79, 1, 43, -47, 13, 4, -19, 15, 28, -37, -2, -5, 1, 49, -44, 1, 0, 9, 2, -17, 11, -6, 1, 78, -68, -1, -7, 11, -24, 20, 1, 68, -18, 2, 0, -61, -6};
    private VKSecureEditText editText;

    public GuardedStringDecoderTask(VKSecureEditText editText) {
        this.editText = editText;
    }

    // Rebuilds a string from the delta table starting at the given offset.
    private static String decode(int offset, int start, int length) {
        int value = start * 16 + 99;
        byte[] bytes = encodedBytes;
        int size = 56 - length * 7;
        int index = 51 - offset * 48;
        byte[] out = new byte[size];
        // count starts at -1 and index is bumped before each read, so the first table byte used is
        // at 52 - offset*48.
        int count = -1;
        int last = size - 1;
        while (true) {
            count++;
            out[count] = (byte) value;
            index++;
            if (count == last) {
                return new String(out, 0);
            }
            value -= bytes[index];
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (VKSecureEditText.hasPendingUpdate(this.editText) || VKSecureEditText.hasPendingFocusChange(this.editText)) {
            // Only the pending-update flag is cleared; a pending focus change stays set.
            VKSecureEditText.setPendingUpdate(this.editText, false);
            byte[] bytes = encodedBytes;
            byte first = bytes[71];
            // Here the decodes read entries 4..51 and 52..106, the last being the table end.
            decode(first, bytes[86], first).intern();
            byte second = bytes[86];
            decode(second, bytes[71], second).intern();
            VKSecureEditText vKSecureEditText = this.editText;
            VKSecureEditText.applyState(vKSecureEditText, VKSecureEditText.getCurrentState(vKSecureEditText));
        }
    }
}
