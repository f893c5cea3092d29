/*
 * Checks whether the app runs where it expects by comparing several runtime facts with short
 * strings that decodeString rebuilds from a byte table. isTrusted collects five booleans: a UID
 * prefix, prefixes of the storage directory path, agreement between the package UID, the process
 * UID and the running-process record, and a regular-expression match on the data directory.
 * describeCurrentProcess and matchesPackageDataDir each supply one of these facts. finish runs
 * isTrusted once and writes a log entry through AppConfig when it returns false.
 */
package com.caldefen.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.caldefen.android.internal.vguard.util.Utility;

import java.io.File;
import java.util.List;

public class IntegrityChecker
{

    /**
     * externalPathA and externalPathB hold the same prefixes that isTrusted decodes again with
     * identical arguments, so both places must change together.
     */
    private final String externalPathA;
    private final String externalPathB;
    private final String uidPrefix;
    private Context context;

    private static final byte[] encodedTable = new byte[] {
        120, -105, 43, -90, -11, 34, -18, -18, 16, -12, 6, -8, -1, 24, -30, 14, -3, -3, 42, -11,
        28, -20, -10, -3, -2, 19, -12, 24, -30, 14, -3, -3, 42, 26, -86, 11, 4, 41, -69, -2, 4, -4,
        16, -7, 1, 53, -55, -9, -9, 8, 10, -20, 14, 0, 52, -2, 0, -9, -73, 6, 4, 41, 25, -2, -18, 3,
        2, -10, 0, 14, 68, -71, -4, -4, 6, 68, -81, 14, -20, 11, 71, -74, -11, 82, -11, 30, -21, 2,
        17, -15, -13, 7, 20, -35, 2, 11, -3, -15, -1, 41, 4, 9, -46, -1, 2, -4, 81, -49, -18, -3, -9,
        9, -7, 1, 68, -79, 12, -13, 7, 68, -79, -2, -6, 83, -71, -10, -7, 6, 9, 67, -54, 2, -20, 18,
        50, 3, -6, 0, 3, -51, 45, -1, 3, -6, 0, 2, 26, -86, 11, 4, 41, 25, 11, 4, 67, -71, -13, 2, 1,
        76, -49, -18, -3, -9, 9, -7, 1, 68, -46, -21, -14, 12, -7, 1, -14, 55, 11, 4, 35, -68, -6, 2,
        1, -9, 5, -14, -3, -18, 10, -14, 12, -12, -6, -69, -2, 4, -4, 16, -7, 1, 53, -55, -9, -9, 8,
        10, -20, 14, 0, 52, 14, 0, 1, -18, 13, 67, -88, 4, 8, -12, 14, 3, -2, -11, 6, 42, 25, 14, 0,
        1, -18, 13, 67, -83, 12, 3, -4, 2, -2, -11, 6, 68, -11, 37, -21, -9, -6, 26, -30, 14, -3, -3,
        20, -18, -20, 11, 45, -73, 6, 4, 41, 68, -48, -3, 2, 11, 40, 25, -16, -1, 3, 2, 5, 1, -20, 10,
        -7, 0, 29, -18, -20, 11, 45, -3, 2, 11, -3, -15, -1, 82, -71, -13, 2, 1, 76, -34, -35, -18,
        10, -14, 12, -12, -6, 88, -46, -21, -14, 12, -7, 1, -14, 55, -16, -1, 3, 2, 5, 1, -20, 10, -7,
        0, 24, 11, 4, 9, 11, 4, 67, -71, -13, 2, 1, 76, -34, -46, 9, -15, 2, 5, 4, 67, -48, -5, 50,
        -49, -35, 2, 11, -3, -15, -1, 56, 2, -20, 18, 64, -69, -6, -10, 81, -74, -11, 82, -11, 37, -21,
        -9, -6, 29, -18, -20, 11, 38, -48, -1, 3, 2, 5, 1, -20, 10, -7, 0, 36, 4, 9
    };

    /**
     * key is passed as the length argument, and decodeString produces 30 - length bytes, so key -
     * 2 = 27 gives a 3-byte string and key itself gives a single byte.
     */
    private static int key = 29;

    public IntegrityChecker(Context context)
    {
        externalPathA = decodeString(171, encodedTable[116], -encodedTable[89]);
        externalPathB = decodeString(326, encodedTable[50], -encodedTable[89]);
        uidPrefix = decodeString(103, key - 2, 85);

        // The application context outlives any activity passed in, so keeping it does not hold a
        // screen in memory.
        this.context = context.getApplicationContext();
    }

    /**
     * The first output byte is offset + 32, and each next byte is the previous one minus table[364
     * - seed + j] minus one, for 30 - length bytes in total. length must stay below 30 (0 fails at
     * out[0], a negative size throws), and 363 - seed + 29 - length must index inside the table.
     * Example: seed 363 with length 28 gives two bytes, and the second is read from table[1].
     */
    private static String decodeString(int seed, int length, int offset) {
        int value = offset + 32;
        byte[] bytes = encodedTable;
        int i = 363 - seed;
        int limit = 30 - length;
        byte[] out = new byte[limit];
        int j = 0;
        while (true) {
            out[j] = (byte) value;
            if (j == limit - 1) {
                // The hibyte constructor maps each byte to a char with a zero high byte, so
                // negative bytes become chars 128 to 255; intern makes equal results share one
                // instance.
                return new String(out, 0).intern();
            }
            int v = j + 1 + i;
            value = (value - bytes[v]) - 1;
            j++;
        }
    }

    private static String describeCurrentProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                decodeString(178, 22, encodedTable[356] + 1)
        );
        // The result stays empty when no process has this pid or when any step throws, including a
        // null service or list, and then the contains test in isTrusted fails.
        String processInfo = "";
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // the results of these standalone decodeString calls are not used
                decodeString(188, encodedTable[25], encodedTable[45]);
                decodeString(101, encodedTable[13], encodedTable[106] - 1);
                decodeString(307, encodedTable[13] - 1, encodedTable[53]);

                int v = encodedTable[13] - 1;
                decodeString(218, v, v + 4);

                decodeString(212, key, encodedTable[101]);

                int pid = android.os.Process.myPid();
                if (info.pid == pid) {
                    String processInfoSeparator = decodeString(107, encodedTable[62], encodedTable[49]);
                    int id = encodedTable[13];
                    String format = decodeString(331, id, id + 3);
                    String uidSufix = decodeString(212, key, encodedTable[101]);
                    // The uid is appended as text so that isTrusted can search for the package UID
                    // in it.
                    processInfo = info.processName + processInfoSeparator +
                           info.pid + format + info.uid + uidSufix;
                }
            }
        } catch (Exception exception) {
        }
        return processInfo;
    }

    private static Boolean matchesPackageDataDir(Context context) {
        // dataDir starts as the package name and keeps that value when the lookup throws
        // NameNotFoundException, so the regex is then tested against the name.
        String dataDir = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(dataDir, 0);
            dataDir = packageInfo.applicationInfo.dataDir;
            decodeString(encodedTable[35], encodedTable[133], encodedTable[70]);
            File filesDir = context.getFilesDir();
            decodeString(301, encodedTable[49], encodedTable[356] + 1);
            filesDir.toString();
        } catch (PackageManager.NameNotFoundException exception) {
            decodeString(262, encodedTable[44], encodedTable[243]);
        }
        // String.matches requires the whole path to fit the decoded pattern, not just a part of
        // it.
        return dataDir.matches(decodeString(234, encodedTable[214], -encodedTable[89]));
    }


    /** Ends the start-up's permission step: runs the check once and logs an untrusted verdict. */
    public final void finish() {
        // isTrusted runs first, so the check happens even when databaseHandler is null and nothing
        // gets logged.
        if (!isTrusted() && AppConfig.databaseHandler != null) {
            AppConfig.databaseHandler.addLog(AppConfig.logTag, IntegrityChecker.class.getSimpleName() + ": untrusted", true);
        }
    }

    // returns false only when every check passes
    public final boolean isTrusted()
    {

        String uid = Utility.getUID();
        decodeString(encodedTable[54], -encodedTable[89], encodedTable[356] + 1);
        // isTrustedA needs the UID from Utility to begin with the same 3-byte prefix that the
        // constructor stores in uidPrefix.
        boolean isTrustedA = uid.startsWith(decodeString(103, key - 2, 85));

        decodeString(encodedTable[53], encodedTable[10], -encodedTable[58]);
        File file = context.getExternalFilesDir(null);

        // When external storage is unavailable, the internal files directory is used for the path
        // checks instead.
        if (file == null) {
          file = context.getFilesDir();
          decodeString(154, encodedTable[116], encodedTable[123]);

          Utility.checkStorage();
          decodeString(137, encodedTable[15], encodedTable[123]);

          String state = Environment.getExternalStorageState();
        }

        // file can only be null here when both directories are unavailable.
        if (file == null) {
            return false;
        }

        String externalPath = file.getAbsolutePath();
        decodeString(96, encodedTable[15], encodedTable[356] + 1);
        boolean isTrustedB = externalPath.startsWith(decodeString(171, encodedTable[116], -encodedTable[89]));

        // isTrustedB is true only when the path starts with both prefixes.
        if (isTrustedB) {
            isTrustedB = externalPath.startsWith(decodeString(326, encodedTable[50], -encodedTable[89]));
        }

        decodeString(122, encodedTable[15], -encodedTable[58]);
        String processInfo = describeCurrentProcess(this.context);

        decodeString(encodedTable[106], encodedTable[53], encodedTable[53] | 80);
        // -1 marks a failed lookup, and process UIDs are non-negative, so isTrustedC is then
        // false.
        int applicationUID = -1;
        try {
            ApplicationInfo app = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), 0);
            applicationUID = app.uid;
        } catch (PackageManager.NameNotFoundException exception) {
            // applicationUID stays -1
        } catch (RuntimeException exception) {
             return false;
        }

        decodeString(212, encodedTable[184], encodedTable[184] | 80);
        int usedUID = android.os.Process.myUid();
        decodeString(encodedTable[373], encodedTable[66], 85);
        boolean isTrustedC = applicationUID == usedUID && processInfo.contains(String.valueOf(applicationUID));

        boolean isTrustedD = matchesPackageDataDir(this.context);

        decodeString(280, encodedTable[35], -encodedTable[58]);
        decodeString(360, encodedTable[15], -encodedTable[58]);
        // Example: A, B and C true with D false give false; every other combination, such as D
        // true, gives true.
        boolean isTrustedE = !(isTrustedA && isTrustedB && isTrustedC && !isTrustedD);

        decodeString(345, -encodedTable[89], -encodedTable[58]);
        return isTrustedE;
    }
}
