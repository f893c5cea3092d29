/*
 * Carries out the callbacks of a setup run for VGuardCore, using the server URL, user name and two
 * lists given at construction. Each callback first writes a decoded message to
 * AppConfig.databaseHandler's log and to VosLogger, then acts. onStart stores a decoded key and
 * value in SecurePreferences and registers the device, onStateChanged forwards the state to
 * onSetupStateChanged, and onStop marks the owner stopped with the current device details.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;
import com.caldefen.android.vguard.VGException;

import java.util.List;

final class SetupTask implements StateCallback {

    private VGuardCore owner;
    private String serverUrl;
    private String userName;
    /**
     * sites and pendingItems are raw Lists that are passed on as they are to onSetupStateChanged.
     */
    private List sites;
    private List pendingItems;

    SetupTask(VGuardCore owner, String serverUrl, String userName, List sites, List pendingItems) {
        this.owner = owner;
        this.serverUrl = serverUrl;
        this.userName = userName;
        this.sites = sites;
        this.pendingItems = pendingItems;
    }

    @Override
    public void onStart() {
        try {
            final byte[] data = encodedBytes;
            byte b = data[27];
            AppConfig.databaseHandler.addLog(VGuardCore.TAG, decode(b, b, -data[87]), true);
            int i = -data[121];
            int i1 = i | 0x1e;
            String s1 = decode(i, i1, i1);
            int i2 = data[110] + 1;
            String s2 = decode(data[113], i2, i2 - 3);
            VosLogger.info(s1, s2, decode(b, b, -data[87]), true);
            SecurePreferences.getInstance(AppConfig.getContext()).put(decode(data[54], data[19], data[27]), decode(66, -data[87], data[95] + 1));

            // The order is required: the profile yields the token, and both yield the guard value
            // that setRegistration records together with true.
            DeviceProfile deviceProfile = this.owner.getDeviceProfile();
            String deviceToken = this.owner.getDeviceToken(deviceProfile);
            String guardValue = this.owner.getGuardValue(deviceToken, deviceProfile);
            this.owner.setRegistration(true, guardValue);
        } catch (VGException ve) {
            final byte[] data = encodedBytes;
            int i = data[110] + 1;
            decode(data[113], i, i - 3);
        }
    }

    @Override
    public void onStateChanged(int state) {
        final byte[] data = encodedBytes;
        byte b = data[27];
        AppConfig.databaseHandler.addLog(VGuardCore.TAG, decode(b, b, b | 0x82), true);
        int i1 = -data[121];
        int i2 = i1 | 0x1e;
        String s1 = decode(i1, i2, i2);
        int i3 = data[110] + 1;
        String s2 = decode(data[113], i3, i3 - 3);
        VosLogger.info(s1, s2, decode(b, b, b | 0x82), true);
        owner.onSetupStateChanged(serverUrl, userName, state, sites, pendingItems);
    }

    @Override
    public void onStop() {
        // Device details are read before logging and are then passed unchanged to setStopped.
        DeviceDetails dd = owner.getDeviceDetails();
        final byte[] data = encodedBytes;
        byte b = data[27];
        byte b1 = data[5];
        AppConfig.databaseHandler.addLog(VGuardCore.TAG, decode(b, b1, b1 | 0xc0), true);
        int i = -data[121];
        int i1 = i | 0x1e;
        String s1 = decode(i, i1, i1);
        int i2 = data[110] + 1;
        String s2 = decode(data[113], i2, i2 - 3);
        VosLogger.info(s1, s2, decode(b, b1, b1 | 0xc0), true);
        owner.setStopped(true, dd);
    }

    private static final byte[] encodedBytes = {89, -91, 68, 76, -11, 3, 64, -71, 74, -61, 7, -19, 76, -71, 74, -57, -13, 21, -16, 15, 55, -68, 15, -8, 11, 6, -4, 0, -16, 14, 7, -1, 7, -9, -4, 9, -8, 17, -19, -1, 19, 1, -1, -13, 1, 21, -16, -1, 14, 0, 8, -20, 20, -5, 16, -45, 21, -16, 15,
    24, -19, -12, 14, -5, 3, -12, -15, 3, -12, -5, 12, 12, -4, -9, 4, 2, 6, -9, 15, 70, -47, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -79, 2, -3, 0, 49, -28, -18, 20, 15, -37, 12, 12, 33, -36, 4, 3, -7, 21, 5, 52, -78, 2, 29, -18, -11, -3, 17, -13, 0, 49, -32, -16, 14, 7,
    -1, 29, -36, 9, -8, 29, -37, 12, 12, -5, 12, 12, -4, -9, 4, 2, 6, -9, 15, 70, -47, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -79, 2, -3, 0, 49, -28, -18, 20, 15, -37, 12, 12, 33, -36, 4, 3, -7, 21, 5, 52, -78, 2, 29, -18, -11, -3, 17, -13, 0, 33, -19, -9, 14, 5, -18, 44, -36,
    9, -8, 29, -37, 12, 12, -5, 12, 12, -4, -9, 4, 2, 6, -9, 15, 70, -47, -30, -3, 0, 85, -85, 74, -65, -3, 58, 27, -79, 2, -3, 0, 49, -28, -18, 20, 15, -37, 12, 12, 33, -36, 4, 3, -7, 21, 5, 52, -78, 2, 29, -18, -11, -3, 17, -13, 0, 52, -46, 1, 40, -36, 9, -8, 29, -37, 12,
    12 };

    private static String decode(final int n, final int n2, final int j) {
        // Reading starts at table index j + 4, and the output has 66 - n2 characters, so n2 must
        // be below 66. The last index read is j + 68 - n2.
        int k = j + 4;
        final byte[] encodedBytes = SetupTask.encodedBytes;
        // The first character is 115 - n, and each later one is the previous minus the current
        // table entry plus 1. For example, n = 0 and n2 = 64 give two bytes, 115 and 116 - table[j
        // + 4].
        int c = 115 - n;
        final byte[] array = new byte[66 - n2];
        int j2 = 0;
        final int n3 = array.length - 1;
        while (true) {
            array[j2] = (byte) c;
            if (j2 == n3) {
                break;
            }
            c = c - encodedBytes[k] + 1;
            ++k;
            ++j2;
        }
        // Hibyte 0 maps each byte to a char from 0 to 255. Interning makes equal outputs share one
        // String instance.
        return new String(array, 0).intern();
    }
}
