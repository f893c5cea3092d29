/*
 * Reports active device administrators whose component is missing from the broadcast receivers
 * returned for an intent whose action comes from the encoded byte table. detectThreats writes a
 * log entry and gets the active admins from the service it casts to DevicePolicyManager. It
 * collects the receivers through queryAdminReceivers, then turns each unmatched admin into a
 * ThreatSignature tagged with that admin's package name. Every string comes from decodeString,
 * which reads the shared static table.
 */
package com.caldefen.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

final class DeviceAdminScanner implements ArtifactSource {
    private static final byte[] table = {107, -12, -118, -38, 3, -10, -1, 84, -79, 9, 70, -73, -5, -5, -1, 19, -11, 0, 7, 1, 68, -68, -1, -17, 13, 6, -2, 69, -65, -3, -9, 4, -5, 78, -65, -15, 0, 4, 3, 6, 2, -19, 11, -6, 1, 52, -13, 10, -14, 3, 6, 5, 54, -51, -15, 0, 66, -51, -2, -17, 11, -6, 1, 64, -22, -1, -17, 13, 6, -2, -26, 30, -3, -9, 4, -5, -17, 26, -9, 13, -1, -10, 7, 1, -33, 5, 0, -1, -9, 42, -33, -17, 13, 6, -2, 36, -35, -9, 4, -5, 78, -84, 12, -10, 13, 4, -19, 84, -70, -9, -6, 7, 10, 67, 16, 2, -13, 78, -76, 7, -17, 17, -7, 76, -19, -7, 26, -40, -33, 5, 0, -1, -9, 42, -33, -17, 13, 6, -2, 36, -35, -9, 4, -5, 43, -37, 3, 2, -8, -1, -17, 13, 6, -2, 6, -17, 1, 3, 3, 6, -22, -1, 5, 0, -1, -9, 78, -68, -1, -17, 13, 6, -2, 69, -65, -3, -9, 4, -5, 78, -65, -15, 0, 4, 3, 6, 2, -19, 11, -6, 1, 52, 25, 19, -40, -33, 5, 0, -1, -9, 42, -33, -17, 13, 6, -2, 36, -35, -9, 4, -5, 78, -67, -5, 3, 2, -8, 75, -68, -17, 3, 17, -19, 11, -6, 1, 51, 27, 3, -10, -1, 84, -79, 9, 70, -65, -2, -17, 11, -13, 17, 69, -68, -1, -17, 13, 6, -2, 69, -65, -3, -9, 4, -5, 78, -65, -15, 0, 4, 3, 6, 2, -19, 11, -6, 1, 52, -33, 5, 0, -1, -9, 42, -33, -17, 13, 6, -2, 36, -35, -9, 4, -5, 43, -37, 3, 2, -8};
    private static int seed = 6;
    private final Context context;

    public DeviceAdminScanner(Context context) {
        this.context = context;
    }

    // Decodes a string of (step + 13) characters from the encoded table.
    private static String decodeString(int step, int seedOffset, int offset) {
        // The first character is the starting value itself. Each later character is the previous
        // one minus the next table byte, read from index 267 - offset onward. For example, with
        // seedOffset 0 the first byte is 115, and the second is 115 minus the table byte at that
        // index.
        byte[] data = table;
        byte[] out = new byte[(step + 13)];
        int index = -1;
        int position = 266 - offset;
        int length = out.length - 1;
        int value = 115 - seedOffset;
        while (true) {
            index++;
            position++;
            out[index] = (byte) value;
            if (index == length) {
                // With high byte 0, each byte becomes one char in the range 0 to 255. Interning
                // makes repeated decodes of the same arguments return one shared instance.
                return new String(out, 0).intern();
            }
            value -= data[position];
        }
    }

    private static ArrayList queryAdminReceivers(Context context) {
        ArrayList receivers = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        // A single table byte supplies both the length step and, masked with 0x77, the seed offset
        // for the intent action.
        byte key = table[77];
        Intent intent = new Intent(decodeString(key, key & 0x77, 221), null);
        List<ResolveInfo> queryBroadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo next : queryBroadcastReceivers) {
            ActivityInfo activityInfo = next.activityInfo;
            // Receivers are stored as package/class pairs so that ComponentName equality can match
            // them against the active admin list.
            receivers.add(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
        }
        return receivers;
    }

    @Override
    public final List detectThreats() {
        AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(seed | 0x11, table[17], table[17] | 0x99), true);
        ArrayList threats = new ArrayList();
        // getActiveAdmins can return null when no admin is active, which the check below handles.
        List<ComponentName> activeAdmins = ((DevicePolicyManager) this.context.getSystemService(decodeString(table[17], -table[35], -table[2]))).getActiveAdmins();
        ArrayList adminReceivers = queryAdminReceivers(this.context);
        decodeString(table[9], table[144], table[17]);
        decodeString(table[227], table[18], table[18] | 0x20);
        decodeString(table[9], table[144], table[17]);
        decodeString(table[71], table[18], table[18] | 0x100);
        if (activeAdmins != null) {
            for (ComponentName next : activeAdmins) {
                // ComponentName equality compares both package and class name. An admin is flagged
                // only when no resolved receiver has exactly that pair.
                if (!adminReceivers.contains(next)) {
                    decodeString(table[9], table[144], table[17]);
                    decodeString(table[15], table[42], table[0] - 1);
                    decodeString(table[9], table[144], table[17]);
                    decodeString(table[15] - 1, table[144], seed | 0xb1);
                    // A new signature is parsed from the same decoded JSON for each flagged admin.
                    // Its detail field is then overwritten, so each threat names its own package.
                    ThreatSignature threatSignature = ThreatSignature.fromJson(decodeString(table[9], table[144], table[17]));
                    threatSignature.threatDetail = next.getPackageName();
                    threats.add(threatSignature);
                }
            }
        }
        decodeString(seed << 2, seed | 0x21, table[217]);
        // If there are no active admins, or every active admin is matched, an empty list is
        // returned.
        return threats;
    }
}
