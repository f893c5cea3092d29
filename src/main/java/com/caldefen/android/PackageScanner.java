package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects artifacts from several threat checkers.
 */
public final class PackageScanner implements ArtifactSource {

    private final EnvironmentChecker environmentChecker;
    private final ProcessChecker processChecker;
    private final RootChecker rootChecker;
    private final AppChecker appChecker;

    /**
     * Every decryptString call reads this one table, so changing an entry alters each string whose
     * range covers it.
     */
    private static final byte[] encodedData = {120, -62, 103, -66, 0, -7, -13, 11, -21, 20, -4, -16, 11, -21, 0, 13, -7, -14, 15, -17, 17, -14, 9, 0, -24, 1, 5, 3, -17, 15, -17, 17, -14, 9, -18, -4, 11, -80, 74, -9, 15, -19, 5, -78, 15, 7, -28, 49, 32, -7, -13, 11, -33, 0, -20, 35, -5, -4, 6, -77, 66, 9, -3, -11, -5, -2, 3, -23, 2, 7, 1, -16, 8, -4, 3, -9, -10, 0, 13, -2, 1, 23, 15, -19, 5, -31, 29, -11, -36, 35, -5, -4, 6, -18, -4, 11, -54, -28, 81, -1, -21, 15, 0, -17, -3, -70, 74, -9, 15, -19, 5, -78, 15, -19, 65, 3, -5, -4, 6, 0, -24, 7, -1, -7, -1, -8, 15, -17, 17, -14, 9, -18, -4, 11, -80, 74, -9, 15, -19, 5, -78, 15, 7, -28, 48, 27, -2, 3, -17, -3, -23, 2, -19, 49, -14, 1, -10, -35, 35, -5, -4, 6, -77, 66, 9, -3, -11, 0, -24, 0, 13, -2, 1, -4, 13, -50, 27, 17, -21, -29, 42, -5, -4, -37, 39, -6, -3, -47, 47, -2, -19, 22, -65, 0, -24, 0, 13, -7, -14, 15, -17, 17, -14, 9, -18, -4, 11, -80, 74, -9, 15, -19, 5, -78, 15, 7, -28, 49, 32, -7, -13, 11, -31, 28, -16, 11, -49, 35, -5, -4, 6, -77, 66, 9, -3, -11, 27, -2, 3, -50, 31, 13, -17, -4, 15, -13, 4, -3, -4, 13, -36, 27, -2, 3, -50, 31, 13, -17, -4, 15, -13, 4, -3, -44, 27, 17, -21, -41, 23, 15, -19, 5, -78, 15, -19, 66, 15, -5, -19, 17, -13, 4, -3, -53, -29, -18, -4, 11, -80, 74, -9, 15, -19, 5, -78, 15, 7, -28, 43, 18, 9, 9, -24, 15, -15, -36, 35, -5, -4, 6, -77, 66, 9, -3, -11};

    /**
     * Read in loadThreatConfig and detectThreats: offset | 0x44 is 221, and offset + 1 is 154. Changing
     * it moves those table reads.
     */
    private static int offset = 153;

    /**
     * Initializes this artifact scanner
     *
     * @param contextWrapper Android context to use
     * @param obfuscation    Native threats checker handed to the root checker
     * @param config         Configuration handed to the app checker
     */
    public PackageScanner(final Context contextWrapper,
                          final NativeThreatsChecker obfuscation, final JSONObject config) {
        // Parse any required configuration values
        final ThreatConfig threatConfig = loadThreatConfig(AppConfig.config);

        // Initialize the various threat detection engines
        this.appChecker = new AppChecker(contextWrapper, config);
        this.processChecker = new ProcessChecker();
        // threatConfig is null when AppConfig.config is absent or unreadable, and it is passed on
        // unchanged to both checkers.
        this.environmentChecker = new EnvironmentChecker(contextWrapper,
                threatConfig);
        this.rootChecker = new RootChecker(contextWrapper, threatConfig,
                obfuscation);
    }

    /**
     * Decodes a string from {@link #encodedData}: the arguments give the first
     * character, the length and the start position in the table.
     */
    private static String decryptString(int scan, int limit, int timeout) {
        // For example, limit 1 gives 8 characters, and timeout 204 starts reading at table index
        // 81.
        int length = (limit + 7);
        byte[] chars = new byte[length];
        int offset = (115 - scan);
        int offset2 = (285 - timeout);
        for (int i = 0; ; i++) {
            chars[i] = (byte) offset;
            if (i == length - 1) break;
            // Each next character is the previous one plus the table entry plus 2. The int sum is
            // cut to a byte when stored.
            offset = (offset + encodedData[offset2] + 2);
            offset2++;
        }

        String str = (new String(chars, 0));
        return str.intern();
    }

    /**
     * Converts a {@link JSONArray} to a string array, with error checking
     *
     * @param value JSONArray instance
     * @return String array (null if empty or if null was specified)
     */
    private static String[] toStringArray(final JSONArray value) {
        String[] array = null;
        // A null or empty array yields null, not an empty String[], so callers must handle null
        // lists.
        if (null != value && value.length() > 0) {
            array = new String[value.length()];
            for (int i = 0; i < value.length(); i++) {
                try {
                    // An element that cannot be read leaves a null slot, and the loop carries on
                    // with the next index.
                    array[i] = value.getString(i);
                } catch (JSONException e) {
                    decryptString(encodedData[184], encodedData[58], 204);
                    decryptString(encodedData[15] - 1, -encodedData[17], 112);
                }
            }
        }
        return array;
    }

    /**
     * Loads the threat detection lists from a configuration (AppConfig.config here; ProcessChecker
     * and AppChecker read theirs through it too)
     *
     * @param config SDK configuration, may be null
     * @return Instance containing the lists, or null if there is no configuration or it cannot be read
     */
    static ThreatConfig loadThreatConfig(final JSONObject config) {
        ThreatConfig result = null;
        if (null != config) {
            try {
                final JSONObject cfg = config.getJSONObject(decryptString(-encodedData[52], encodedData[58], encodedData[47]));
                if (null != cfg) {
                    // getJSONArray throws when a key is absent or not an array, so all six lists
                    // must be present. One missing list makes the whole result null.
                    final JSONArray rootBinaries = cfg.getJSONArray(decryptString(encodedData[4], encodedData[4], encodedData[4] | 0x76));
                    final JSONArray rootManagers = cfg.getJSONArray(decryptString(encodedData[4], encodedData[26], 92));
                    final JSONArray suFiles = cfg.getJSONArray(decryptString(encodedData[4], encodedData[26], 262));
                    final JSONArray busyBoxes = cfg.getJSONArray(decryptString(encodedData[4], encodedData[58], encodedData[58] | 0xa0));
                    final JSONArray hookApps = cfg.getJSONArray(decryptString(encodedData[4], encodedData[15], 281));
                    final JSONArray dangerousPkgs = cfg.getJSONArray(decryptString(encodedData[25], encodedData[7], offset | 0x44));

                    result = new ThreatConfig();
                    // Lists that are present but empty still end up as null fields.
                    result.rootBinaryPaths = toStringArray(rootBinaries);
                    result.rootManagerPaths = toStringArray(rootManagers);
                    result.suFilePaths = toStringArray(suFiles);
                    result.busyboxPaths = toStringArray(busyBoxes);
                    result.hookAppPackages = toStringArray(hookApps);
                    result.dangerousPackages = toStringArray(dangerousPkgs);
                }
            } catch (JSONException e) {
                decryptString(encodedData[184], encodedData[58], 204);
                decryptString(encodedData[15] - 1, -encodedData[17], -encodedData[183]);
            }
        }
        return result;
    }

    /**
     * Collects the artifacts reported by all checkers
     *
     * @return Collection of artifacts detected
     */
    @Override
    public List detectThreats() {
        // Each checker's run is bracketed by a database entry
        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decryptString(encodedData[4], encodedData[9], 192), true);
        // Checkers run in a fixed order: process, environment, root, then app. A record is written
        // before the first and after each one. If a checker throws, later checkers and records are
        // skipped and the exception propagates.
        final List result = new ArrayList<>();

        result.addAll(this.processChecker.detectThreats());
        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decryptString(encodedData[4], encodedData[4] | 0x1e, offset + 1), true);

        result.addAll(this.environmentChecker.detectThreats());
        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decryptString(encodedData[4], encodedData[4] | 0x1a, encodedData[98]), true);

        result.addAll(this.rootChecker.detectThreats());
        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decryptString(encodedData[4], -encodedData[24], -encodedData[24] | 0xe3), true);

        result.addAll(this.appChecker.detectThreats());
        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decryptString(encodedData[4], -encodedData[24], encodedData[4]), true);
        decryptString(encodedData[184], encodedData[7], encodedData[20]);
        return result;
    }
}
