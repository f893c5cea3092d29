package com.caldefen.android;

import android.annotation.SuppressLint;
import android.view.View;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

/**
 * Layout listener that lays the edit text out again when it reports a layout change.
 */
public final class SecureEditTextLayoutListener implements View.OnLayoutChangeListener {
    private static final byte[] encodedBytes = {96, 82, -123, 50, -26, -15, -5, 19, -10, 25, -1, 0, 33, -22, -25, 9, -7, 0, 48, -38, 6, -14, 6, 1, 68, -80, 11, -1, -19, 2, 81, -74, -11, 46, -38, 7, -12, -4, 7, 70};
    private VKSecureEditText editText;

    public SecureEditTextLayoutListener(VKSecureEditText editText) {
        this.editText = editText;
    }

    // Rebuilds a string from the delta table starting at the given offset.
    private static String decode(int length, int start, int offset) {
        int value = start * 33 + 78;
        int index = offset + 4;
        // Size is 30 - length*22, so only length 0 or 1 gives a positive size (30 or 8).
        int size = 30 - length * 22;
        byte[] bytes = encodedBytes;
        byte[] out = new byte[size];
        int count = 0;
        while (true) {
            out[count] = (byte) value;
            index++;
            if (++count == size) {
                return new String(out, 0);
            }
            value = value - bytes[index] - 1;
        }
    }

    /**
     * onLayout is called directly, which lint reports as WrongCall; the annotation suppresses
     * that.
     */
    @Override
    @SuppressLint({"WrongCall"})
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        byte[] bytes = encodedBytes;
        // These calls read entries 4..10 and 11..39, the second ending at the table end.
        decode(bytes[23], bytes[11], bytes[10]).intern();
        decode(bytes[11], bytes[23], bytes[20]).intern();
        VKSecureEditText.checkLayoutChanged(this.editText);
        if (VKSecureEditText.checkLayoutChanged(this.editText)) {
            this.editText.onLayout(true, left, top, right, bottom);
        }
    }
}
