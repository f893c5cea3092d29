package com.caldefen.android;

import android.content.Context;
import android.hardware.display.DisplayManager;

/**
 * Re-reports displays only when one is added; changes and removals do nothing.
 */
final class DisplayChangeListener
implements DisplayManager.DisplayListener {
    private static final byte[] keyBytes = {118, 32, 126, 85, 21, -2, 22, 5, 2, 3, -46, 66, 1, 25, -6, 27, -14, 25, -5, -47, 62, 13, 18, 5, 4, -3, 32, -67, 61, 6, 27, -7, 10, 16, 11, 15, -67, 42, 10, -5, 22, -6, 17, 14, -11, 27, -3, 14, 7};
    private DisplayMonitor monitor;
    private DisplayManager displayManager;
    private Context context;

    DisplayChangeListener(DisplayMonitor displayMonitor, DisplayManager displayManager, Context context) {
        this.monitor = displayMonitor;
        this.displayManager = displayManager;
        this.context = context;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
        // True when the new id no longer resolves, for example a display removed before this
        // callback runs; the report then adds a placeholder entry.
        boolean displayMissing = this.displayManager.getDisplay(displayId) == null;
        DisplayMonitor monitor = this.monitor;
        DisplayManager manager = this.displayManager;
        byte[] table = keyBytes;
        // The decoded string has offset + 46 bytes, starting at offset + 97; each next byte adds
        // table[index] - 8, reading from base + 5.
        int base = -table[12];
        int offset = (base + 1) * 3;
        int current = offset + 97;
        int length = offset + 46;
        int index = base + 4;
        byte[] chars = new byte[length];
        int position = 0;
        // Decodes the argument for getDisplays from keyBytes, then reports the displays.
        while (true) {
            int next = position + 1;
            index++;
            chars[position] = (byte) current;
            if (next == length) {
                monitor.reportDisplays(manager.getDisplays(new String(chars, 0).intern()), this.context, displayMissing);
                return;
            }
            current = current + table[index] - 8;
            position = next;
        }
    }

    @Override
    public final void onDisplayChanged(int displayId) {
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
    }
}
