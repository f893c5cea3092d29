/*
 * Handles the outcome of a task. On error it logs a decoded prefix plus the error message and
 * calls owner.finishLoading(null). On success it reads the first result entry, logs a decoded
 * message and marks the owner as loaded. Both log calls pass true as the last flag to
 * AppConfig.databaseHandler.addLog.
 */
package com.caldefen.android;

final class ErrorResultHandler implements ResultListener {

    private VGuardCore owner;
    private static final byte[] encodedStrings = {33, 123, -86, -116, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -82, 19, -20, 18, 70,
            -84, 6, 13, 4, -18, 16, 2, 69, -79, -1, 4, 10, -2, -2, 8, 70, -83, 6, 80, -72, -4, -5, 16, -12, 5, 14, -10,
            77, -82, 0, 6, -2, 18, -5, 3, 70, -69, 6, -7, -2, 8, 2, 43, 16, -45, 21, -16, 15, 24, -19, -12, 14, -5, 3,
            -12, -75, -2, 15, -2, 0, 2, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -46, -4, 20, 34, -79, -1, 4, 10, -2,
            -2, 8, 70, -71, 8, -17, 84, -82, 19, -20, 18, 2, 69, -78, 2, 79, -72, -4, -5, 16, -12, 5, 14, -10, 77, -82,
            0, 6, -2, 18, -5, 3};

    // Rebuilds a string from the delta-encoded table; callers intern the result.
    private static String decodeString(int start, int length, int offset) {
        // Unlike the other decoders in this package, this one does not intern, so callers intern
        // the result. The output has length + 7 bytes and starts at start * 6 + 32. Each next byte
        // is the previous value - data[index] + 1, with index starting at 80 - offset * 2, so
        // offset 38 starts at data[4].
        int size = length + 7;
        int index = 80 - offset * 2;
        byte[] data = encodedStrings;
        int value = start * 6 + 32;
        byte[] out = new byte[size];
        int last = size - 1;
        int i = 0;
        while (true) {
            out[i] = (byte) value;
            if (i == last) {
                return new String(out, 0);
            }
            i++;
            int next = value - data[index];
            index++;
            value = next + 1;
        }
    }

    ErrorResultHandler(VGuardCore owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(TaskResult result) {
        String className;

        if (result.error != null) {
            // A null error message is concatenated as the text null.
            AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(encodedStrings[33], 52, 38).intern() + result.error.getMessage(), true);
            owner.finishLoading(null);
        } else {
            byte[] data = encodedStrings;
            decodeString(data[30] - 1, data[20], data[20] + 3).intern();
            className = ((ResultEntry) result.results.get(0)).value;
            decodeString(data[6], data[6], data[53]).intern();
            AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[33], -data[63], data[6]).intern(), true);
            owner.setLoaded(true);
        }
    }
}
