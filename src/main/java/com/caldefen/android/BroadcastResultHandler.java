/*
 * Reacts to a finished task result. On error it builds an Intent, decodes its action and its one
 * extra from a private byte table, and passes it to the owning VGuardCore to broadcast. On success
 * it reads the first result entry. Each string here comes from decodeString, whose arguments
 * mostly come from bytes of the same table.
 */
package com.caldefen.android;

import android.content.Intent;

final class BroadcastResultHandler implements ResultListener {

    private VGuardCore owner;

    private static final byte[] encodedStrings = {90, 114, 125, 37, 3, 9, -5, 10, -22, 17, -13, -69, 76, 3, -14, 3, 1, -1, -11, -6,
            20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 63, -8, 14, 0, -18, 6, -2, -15,
            46, -20, 17, -14, -23, 20, 13, -13, 6, -2, 13, -11, -6, 20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 72, -15,
            14, -20, 17, -14, -54, 69, 1, -19, 19, 1, -2, 76, 3, -14, 3, 1, -1};

    // Rebuilds a string from the delta-encoded table, starting at the given table offset.
    private static String decodeString(int start, int length, int offset) {
        byte[] data = encodedStrings;
        // The output has length + 7 bytes. The first byte is start * 2 + 32, and each later byte
        // adds the next delta, read from index 81 - offset upward, so offset 5 starts at data[76].
        // The hibyte-0 String constructor maps each byte to the char of its unsigned value.
        int size = length + 7;
        int value = start * 2 + 32;
        int index = 80 - offset;
        byte[] out = new byte[size];
        int i = 0;
        while (true) {
            int next = i + 1;
            index++;
            out[i] = (byte) value;
            if (next == size) {
                return new String(out, 0).intern();
            }
            value += data[index];
            i = next;
        }
    }

    BroadcastResultHandler(VGuardCore owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(TaskResult result) {

        // The success path assumes results is non-empty and holds a ResultEntry first; otherwise
        // the get or the cast throws.
        if (result.error != null) {
            byte[] data = encodedStrings;
            decodeString(27, data[42], data[3]);
            decodeString(27, data[42], data[3]);

            Intent intentToSend = new Intent(decodeString(43, data[78], 25));
            intentToSend.putExtra(decodeString(43, data[20], data[37]), decodeString(35, -data[38], -data[38] | 0x45));
            owner.broadcast(intentToSend);
            return;
        }

        byte[] data = encodedStrings;
        decodeString(27, data[42], data[3]);
        String code = ((ResultEntry) result.results.get(0)).value;
        decodeString(data[40], data[40], data[40]);
    }
}
