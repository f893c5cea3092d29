/*
 * Checks whether any of a set of file paths exists or any of a set of packages is installed, and
 * reports the signature from signature() when either is found. The default paths and package names
 * are rebuilt from a byte table by decode during static initialisation. When a ThreatConfig is
 * given, the constructor merges its lists into those defaults. detectThreats logs a start entry,
 * runs both checks and returns a list holding the signature or nothing.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class EnvironmentChecker implements ArtifactSource {

    /**
     * Delta table read by decode. It must stay declared above every static field and block that
     * calls decode, because static initialisers run in textual order and an earlier caller would
     * find it null.
     */
    private final static byte[] ENCODED = { 111, 111, 117, 29, 71, 9, -3, 4, -12, 11, -59, 53, 18, 3, -62, 39, 37, -2, -8, 16, 6, 1, -11, 16, -65, 54, 18, -2, 4, -52, 71, 0, -10, 23, -69, 54, 16, -7, 17, 0, -3, -2, -51, 77, -5, 2, 7, -11, 2, -51, 62, 8, 8, 4, -16, 14, 3, -4, 16, 15, 1, -60, 57, 4, 20, -18, 6, 21, -18, 16, -8, 5, -52, 71, 0, 3, 8, -14, 12, 6, -11, 13, -24, -14, 54, 37, -2, -8, 16, -26, 33, -11, 16, -79, 70, 8, 0, 1, 11, -72, 71, 20, 0, -14, 22, -8, 9, 2, -48, -24, -13, 1, 16, -75, 79, -4, 20, -14, 10, -73, 20, 12, -23, 54, 37, -2, -8, 16, -26, 33, -11, 16, -44, 40, 0, 1, 11, 15, 1, -60, 57, 4, 20, -18, 6, 21, -18, 16, -8, 5, -52, 71, 0, 3, 8, -14, 12, 6, -11, 13, 8, -1, 12, 1, 15, 1, -60, 79, -22, 5, 8, 14, 0, 2, 2, -4, -54, 73, -12, 11, 6, 5, 0, 3, 8, 1, -10, 11, 5, 10, -14, 8, -5, 15, 1, -60, 59, 12, 6, -2, 15, -14, 8, -60, 61, 4, -2, 4, 16, 0, 3, 8, 15, 1, -60, 72, -15, 23, 0, -6, 5, -58, 72, 5, -16, 20, 4, 1, -14, 22, -12, 15, 1, -60, 54, 15, 6, -5, 10, 6, -14, 21, -66, 61, 4, -2, 4, 11, 15, -4, 0, 3, 8, 37, -2, -8, 16, -26, 33, -11, 16, -44, 40, 0, 1, 11 };
    private static int offsetBase = 67;
    private static final String[] hiddenFiles = { decode(67 + 1, ENCODED[9], 249) };
    private static String[] suPathsAux;
    private Context context;
    private ThreatConfig config;
    private String[] filePaths;
    String[] managerPaths;

    static {
        // Each default package name gets its decode arguments partly from bytes of the table
        // itself, so editing one table byte can change several strings at once.
        String[] paths = new String[7];
        paths[0] = decode(ENCODED[19], ENCODED[118], 194);
        paths[1] = decode(ENCODED[59], ENCODED[12], 225);
        paths[2] = decode(ENCODED[19], ENCODED[20], ENCODED[133] + 1);
        paths[3] = decode(ENCODED[19], ENCODED[55], ENCODED[2] - 1);
        byte value = ENCODED[19];
        paths[4] = decode(value, value, value | 0x49);
        paths[5] = decode(ENCODED[19], ENCODED[5], ENCODED[104]);
        paths[6] = decode(ENCODED[19], ENCODED[20], -ENCODED[61]);
        suPathsAux = paths;
    }

    /**
     * Without a config, the static default arrays are used directly and shared by every instance.
     * With one, each list goes through merge, so filePaths and managerPaths may lose order and
     * duplicates.
     */
    public EnvironmentChecker(Context context, ThreatConfig threatConfig) {
        this.context = context;
        config = threatConfig;
        if (config == null) {
            filePaths = hiddenFiles;
            managerPaths = suPathsAux;
        } else {
            filePaths = merge(config.rootManagerPaths, hiddenFiles);
            managerPaths = merge(config.hookAppPackages, suPathsAux);
        }
    }

    // Rebuilds an obfuscated string from the encoded table.
    private static String decode(int start, int length, int offset) {
        // Produces length + 14 characters. The first is 115 - start, and each later one adds the
        // next table byte minus 3 to the previous one. Reading starts at index 253 - offset,
        // because index is increased before use. For example, a previous value of 100 and a table
        // byte of 5 give 102. Only the low byte of each value is kept, the hibyte-zero String
        // constructor maps byte b to char b & 0xff, and the result is interned.
        int size = length + 14;
        byte[] data = ENCODED;
        int index = 252 - offset;
        int value = 115 - start;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int pos = 0;
        while (true) {
            index++;
            bytes[pos] = (byte) value;
            if (pos == last) {
                return new String(bytes, 0).intern();
            }
            byte delta = data[index];
            ++pos;
            value = value + delta - 3;
        }
    }

    /**
     * When extra has entries, returns a new array of the union, in unspecified order with nulls
     * and duplicates dropped; for example, extra {a, null} with defaults {a, b} gives two
     * elements, a and b. When extra is null or empty, the defaults array itself is returned.
     */
    private String[] merge(String[] extra, String[] defaults) {
        if (extra != null && extra.length > 0) {
            Set merged = union(extra, defaults);
            defaults = (String[]) merged.toArray(new String[merged.size()]);
        }
        return defaults;
    }

    /**
     * first is iterated without a null check; merge calls this only after checking that extra is
     * non-null.
     */
    private static HashSet union(String[] first, String[] second) {
        HashSet result = new HashSet<>();
        for (String item : first) {
            if (item != null) {
                result.add(item);
            }
        }
        if (second != null && second.length > 0) {
            for (String item : second) {
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Stops at the first path that exists, skips null entries, and gives false for a null or empty
     * list.
     */
    private boolean anyFileExists() {
        String[] paths = filePaths;
        if (paths != null && paths.length > 0) {
            for (String path : paths) {
                if (path != null && new File(path).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The environment signature of the configuration; ProcessChecker reports hooking apps under it too. */
    static ThreatSignature signature() {
        int signatureStart = ENCODED[90] - 1;
        byte signatureLength = ENCODED[31];
        // The JSON text is decoded and parsed again on every call.
        return ThreatSignature.fromJson(decode(signatureStart, signatureLength, signatureLength));
    }

    @Override
    public final List detectThreats() {
        DatabaseHandler handler = AppConfig.databaseHandler;
        String tag = AppConfig.tag;
        byte start = ENCODED[31];
        byte length = ENCODED[55];
        // The start entry is logged before either check runs.
        handler.addLog(tag, decode(start, length, length | 0x81), true);
        List threats = new ArrayList<>();
        // Both checks are evaluated before the test, so the package lookup runs even when a file
        // was already found. The list holds at most one signature and is empty when neither check
        // matches.
        boolean filesFound = anyFileExists();
        boolean packagesFound = Utility.isAnyPackageInstalled(context, Arrays.asList(managerPaths));
        if (filesFound || packagesFound) {
            threats.add(signature());
        }
        decode(ENCODED[15], ENCODED[59], 171);
        return threats;
    }
}
