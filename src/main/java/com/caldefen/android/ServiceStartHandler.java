/*
 * Starts a service once an earlier task succeeds. The success path reads the first result entry,
 * asks owner.serviceManager to start against the endpoint given at construction, records success
 * on the owner, and then broadcasts a decoded Intent. The error path only runs decodes and
 * returns, so neither the start nor the broadcast happens then.
 */
package com.caldefen.android;

import android.content.Intent;

final class ServiceStartHandler implements ResultListener {

	private VGuardCore owner;
	private static final byte[] encodedStrings = {127, -41, 80, 123, 22, -2, 7, -13, 19, 1, -3, -13, -69, 82, -13, 14, -3, -1, -1, 5,
            -14, -69, 83, -18, 21, -17, -1, -56, -12, 82, -13, 7, 3, -14, 3, -68, 65, 13, -10, -68, 83, 1, -19, 17, 2,
            -84, 83, -16, -2, 13, -15, 46, -20, 17, -14, -23, 20, 13, -13, 6, -2, 13, -11, -6, 20, -75, 51, 13, -10, 14,
            -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 37, -10, -2, 7, -13, 19, 1, -3, -13, -11, -6, 20, -75, 51,
            13, -10, 14, -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 37, -10, -2, 7, -13, 19, 1, -3, -13, 26, -13,
            -13, 14, 2, -9, 8, 76, 3, -14, 3, 1, -1, 19, 7, 3, -14, 3, -68, 47, 5, -19, -33, 83, -10, -2, 7, -13, 19, 1,
            -3, -13, -69, 70, -5, 8, 3, -7, -1, -68, 67, -2, 20, -2, -14, -1, -42, -26};
	/**
	 * Several decode starts are computed as key - 3 at each use, and the field is not final, so
	 * any write to it shifts them.
	 */
	private static int key = 89;

	// Rebuilds a string from the delta-encoded table, starting at the given table offset.
	private static String decodeString(int start, int length, int offset) {
		// The output has length + 7 bytes. The first byte is start + 32, and each later byte adds
		// data[index], with index starting at offset + 4, so offset 0 reads data[4] first.
		int size = length + 7;
		byte[] data = encodedStrings;
		int value = start + 32;
		int index = offset + 4;
		byte[] out = new byte[size];
		int last = size - 1;
		int i = 0;
		while (true) {
			out[i] = (byte) value;
			if (i == last) {
				return new String(out, 0).intern();
			}
			i++;
			byte delta = data[index];
			index++;
			value += delta;
		}
	}
	private String endpoint;

    ServiceStartHandler(VGuardCore o, String s) {
        this.owner = o;
        this.endpoint = s;
    }

    @Override
    public final void onResult(TaskResult result) {

        if (result.error != null) {
            byte[] data = encodedStrings;
            decodeString(-data[73], data[59], data[51]);
            decodeString(-data[73], data[59], data[51]);
            return;
        }

        byte[] data = encodedStrings;
        decodeString(-data[73], data[59], data[51]);
        String clientAppIdentifier = ((ResultEntry) result.results.get(0)).value;
        decodeString(data[9] - 1, data[9] - 1, (data[9] - 1) | 0x79);
        decodeString(-data[73], data[59], data[51]);
        decodeString(data[66], 40, data[9] - 1);
		try {
            owner.serviceManager.start(this.endpoint, this.owner);
            // setServiceStarted(true) is reached only when start returns without throwing.
            owner.setServiceStarted(true);
		}
		catch (Exception ex)
		{
			AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(encodedStrings[66] - 1, 29, encodedStrings[0]) + ex.getMessage(), true);
		}
		// The broadcast runs after the try block, so it is sent whether start succeeded or its
		// exception was logged.
		Intent intent = new Intent(decodeString((ServiceStartHandler.key - 3), encodedStrings[4], 58));

			intent.putExtra(decodeString((ServiceStartHandler.key - 3), 29, (ServiceStartHandler.key - 3)), decodeString(encodedStrings[66], 40, encodedStrings[9] - 1));
            owner.broadcast(intent);

    }
}
