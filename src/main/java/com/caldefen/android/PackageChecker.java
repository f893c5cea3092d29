/*
 * Decides whether an installed package comes from an accepted origin. isTrusted accepts a package
 * when the platform flags it as a system app, or when the installer name reported by
 * PackageManager appears in either of two lists. loadConfig fills both lists from a ConfigParser,
 * either with built-in defaults or with string arrays read from a nested JSON object. One shared
 * instance comes from getInstance, and every PackageManager user refetches the handle from
 * AppConfig's context after clear has nulled it. loadConfig has to run before isTrusted, and again
 * after clear, because the lists start out null.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageChecker
{
    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static PackageChecker instance;
    /**
     * Ten fixed-size entries built by both constructors; parseTrustedPackages hands this list out
     * as it is when the configuration selects the defaults.
     */
    private List defaultPackages;
    /**
     * Six fixed-size entries, returned as they are by parseTrustedSources in the same default
     * case.
     */
    private List defaultSources;
    private PackageManager packageManager;
    /**
     * Read by decodeString as runs of byte differences; single entries are also read elsewhere as
     * lengths and offset arguments, so changing any byte can shift several strings at once.
     */
    private static final byte[] encoded = { 56, 36, 118, 101, -11, 3, 64, -68, 19, -11, -5, -1, 8, 8, 58, -50, -12, 11, -13, 4, 7, 6, 55, -68, 17, -8, -2, -5, 18, -11, 3, 64, -71, 14, -12, 8, 66, -50, -14, 1, -2, 0, 6, -2, 14, -11, 3, 64, -64, 2, 10, -10, 5, -8, 3, 70, -51, 2, -1, -7, -9, 6, -1, 14, -13, 0, 6, -2, 14, -11, 3, 64, -57, 4, -19, 6, 20, -14, 67, -62, 13, -16, 8, 7, -14, -11, 3, 64, -73, 16, 9, -13, 3, 5, 60, -62, 5, -6, 8, 7, -7, -7, -10, 1, -2, -7, 36, -29, -2, 3, 0, 16, 2, 18, -27, -5, 4, 16, -1, -13, 26, -26, 1, 4, -6, 40, -28, -9, 0, 59, 27, -11, 3, 64, -57, -12, 21, -21, 19, -3, 60, -28, -35, 14, 2, -1, -7, -9, 6, -11, 3, 64, -68, 15, 3, 54, -50, -12, 11, -13, 4, 7, 6, 55, -54, 5, -17, -5, 45, -33, -6, 18, -12, -11, 3, 64, -50, -12, 11, -13, 4, 7, 6, 55, -71, 18, -8, 11, -4, -4, 8, -11, 3, 64, -52, -11, 4, -2, -2, 4, -3, 70, -51, 2, -1, -7, -9, 6, -1, 14, -13, 0, 6, -2, 14, 3, -2, 3, 0, 37, -27, 12, -23, 7, 0, 6, -2, 14, 37, -44, 11, -13, 4, 7, 6, -11, 3, 64, -57, 4, -19, 6, 20, -14, 67, -68, 0, 6, -2, 14, -11, 3, 64, -57, 4, -19, 6, 20, -14, 67, -62, 13, -10, 1, -33, 4, 10, -2, -2, 8, 70, -71, 8, -17, 84, -82, -1, 6, 1, 2, -2, -1, 16, 2, 69, -86, 15, -10, 13, 73, -66, -11, 2, 9, -2, 3, -13, 4, 14, 2, 69, -51, -29, -2, 3, 0, 16, 2, 18, -27, -5, 4, 16, -1, 70, -64, -12, 11, 69, -51, -29, -2, 3, 0, 16, 2, 18, -27, -5, 4, 16, -1, 70, -11, 3, 64, -57, -12, 21, -21, 19, -3, 60, -50, -14, 1, 4, 13, -16, 8, 7, -14, 32, -17, -11, 3, 64, -64, 0, 1, 2, 66, -62, 13, -16, 8, 7, -14, 27, -32, 6, -2, 14, 26, -28, -9, 0, 59, 27, -11, 3, 64, -71, 14, -12, 8, 66, -54, 5, -17, -5, 7, 12, 8, -16, 14, -11, 3, 64, -50, -11, 13, -24, 12, 2, 65, -71, 18, -8, 10, -20, 18, 9, -11, 3, 64, -68, 15, 3, 54, -50, -12, 11, -13, 4, 7, 6, 55, -50, -14, 1, 67, -68, 19, -11, -5, -1, 8, 8, 7, -14, 1, -2, -36, 9, -8, -28, 9, 69, -47, -33, 4, 10, -2, -2, 8, 70, -67, -4, 6, 69, -77, 0, -4, 85, -82, -1, 6, 1, 2, -2, -1, 16, 2, 69, -66, -11, 2, 9, -2, 3, -13, 4, 14, 2, 69, -51, -29, -2, 3, 0, 16, 2, 18, -32, 6, -2, 14, 58, 13, -69, 6, -10, 1, 11, 2, -1, -7, 76, -83, 6, 80, -71, 8, -16, 15, 56, -53, -11, 12, 0, 70, -75, 4, -9, 0, 85, -64, -12, 11, 69, -51, -29, -2, 3, 0, 16, 2, 21, -27, 12, -23, 39, -32, 6, -2, 14, 70, 3, -2, 3, 0, 16, 2, 35, -30, -1, -7, -9, 6, 31, -18, -13, 0, 6, -2, 14, 18, -26, 1, 4, -6, 3, -2, 3, 0, 16, 2, 18, -32, 6, -2, 14, -13, 3, -2, 3, 0, 16, 2, 18, -27, -5, 4, 16, -1, -13 };
    /**
     * Set once in the static block and passed to VosLogger as the log tag.
     */
    private static String TAG;
    /**
     * Filled by loadConfig and nulled by clear; isTrusted dereferences it whenever an installer
     * name is present.
     */
    private List trustedPackages;
    private List trustedSources;

    private PackageChecker() {
        // Builds the same default lists as the Context constructor, but leaves packageManager null
        // until a method refetches it from AppConfig.
        this.defaultPackages = Arrays.asList(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x18A), decodeString(PackageChecker.encoded[8], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0xEA), decodeString(PackageChecker.encoded[24], PackageChecker.encoded[24], 188), decodeString(PackageChecker.encoded[89], PackageChecker.encoded[24], 555), decodeString(PackageChecker.encoded[153], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x14C), decodeString(PackageChecker.encoded[33], PackageChecker.encoded[24], 334), decodeString(PackageChecker.encoded[89], PackageChecker.encoded[24], 515), decodeString(PackageChecker.encoded[33], PackageChecker.encoded[24], 230), decodeString(PackageChecker.encoded[24], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x1E2), decodeString(-PackageChecker.encoded[555], PackageChecker.encoded[24], 171));
        this.defaultSources = Arrays.asList(decodeString(PackageChecker.encoded[24], PackageChecker.encoded[24], 205), decodeString(-PackageChecker.encoded[402], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x1A2), decodeString(-PackageChecker.encoded[402], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x20A), decodeString(PackageChecker.encoded[120] - 1, PackageChecker.encoded[24], 580), decodeString(-PackageChecker.encoded[402], PackageChecker.encoded[24], 393), decodeString(PackageChecker.encoded[28], PackageChecker.encoded[24], 453));
    }

    // Decodes a string from the encoded table.
    private static String decodeString(final int n, final int n2, final int n3) {
        final byte[] encodedEntry = PackageChecker.encoded;
        // The index is pre-incremented before each read, so the k-th difference comes from index
        // 584 - n3 + k; for n3 = 555 the first read is at index 29.
        int n4 = 583 - n3;
        int n5 = 116 - n2;
        // n is one less than the length of the result, because the loop stops after filling index
        // n.
        final byte[] array = new byte[n + 1];
        final int n6 = array.length - 1;
        int i = -1;
        while (true) {
            ++i;
            ++n4;
            array[i] = (byte)n5;
            if (i == n6) {
                // The hibyte constructor makes each char the byte's low eight bits with a zero
                // high byte; the result is interned.
                return new String(array, 0).intern();
            }
            // Each next byte is the previous one minus the table entry plus one, wrapping when it
            // is cast to byte.
            n5 = n5 - encodedEntry[n4] + 1;
        }
    }

    private PackageChecker(Context context) {
        this.defaultPackages = Arrays.asList(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x18A), decodeString(PackageChecker.encoded[8], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0xEA), decodeString(PackageChecker.encoded[24], PackageChecker.encoded[24], 188), decodeString(PackageChecker.encoded[89], PackageChecker.encoded[24], 555), decodeString(PackageChecker.encoded[153], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x14C), decodeString(PackageChecker.encoded[33], PackageChecker.encoded[24], 334), decodeString(PackageChecker.encoded[89], PackageChecker.encoded[24], 515), decodeString(PackageChecker.encoded[33], PackageChecker.encoded[24], 230), decodeString(PackageChecker.encoded[24], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x1E2), decodeString(-PackageChecker.encoded[555], PackageChecker.encoded[24], 171));
        this.defaultSources = Arrays.asList(decodeString(PackageChecker.encoded[24], PackageChecker.encoded[24], 205), decodeString(-PackageChecker.encoded[402], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x1A2), decodeString(-PackageChecker.encoded[402], PackageChecker.encoded[24], PackageChecker.encoded[24] | 0x20A), decodeString(PackageChecker.encoded[120] - 1, PackageChecker.encoded[24], 580), decodeString(-PackageChecker.encoded[402], PackageChecker.encoded[24], 393), decodeString(PackageChecker.encoded[28], PackageChecker.encoded[24], 453));
        // Only the Context constructor captures a handle here; the other methods refetch it when
        // it is null.
        this.packageManager = context.getPackageManager();
    }

    /**
     * Only the Context from the first call is used; later calls get the existing instance and
     * their Context is ignored.
     */
    public static synchronized PackageChecker getInstance(final Context context) {
        if (PackageChecker.instance == null) {
            PackageChecker.instance = new PackageChecker(context);
        }
        return PackageChecker.instance;
    }

    /**
     * Copies elements in order, casting each one to String; a JSONException stops the copying and
     * returns whatever was collected so far.
     */
    private static ArrayList parseStringArray(final JSONArray jsonArray) {
        final ArrayList<String> list = new ArrayList<String>();
        try {
            for (int length = jsonArray.length(), i = 0; i < length; ++i) {
                list.add((String)jsonArray.get(i));
            }
        }
        catch (JSONException ex) {
        }
        return list;
    }

    /**
     * With the first key absent, the defaults are chosen only when a second key's value matches a
     * marker, ignoring case. With the first key present and matching, the list is read from a
     * nested object. Any other combination gives an empty list.
     */
    private List parseTrustedPackages(final ConfigParser configParser) {
        List list = new ArrayList();
        try {
            if (!configParser.has(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[8], 482))) {
                // If the second key is also missing, getString throws JSONException, and the empty
                // list is returned.
                if (configParser.getString(decodeString(PackageChecker.encoded[76], PackageChecker.encoded[41], PackageChecker.encoded[41] | 0x171)).equalsIgnoreCase(decodeString(PackageChecker.encoded[41], PackageChecker.encoded[78], 349))) {
                    return this.defaultPackages;
                }
            }
            // A present first key whose value differs from the marker skips this branch and yields
            // the empty list.
            if (configParser.has(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[8], 482))
                    && configParser.getString(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[8], 482)).equalsIgnoreCase(decodeString(PackageChecker.encoded[41], PackageChecker.encoded[78], 349))) {
                final JSONObject jsonObject = configParser.getJSONObject(decodeString(PackageChecker.encoded[80], PackageChecker.encoded[41], PackageChecker.encoded[41]));
                // A missing nested object or array throws before the assignment, so the list stays
                // empty.
                list = parseStringArray(jsonObject.getJSONArray(decodeString(PackageChecker.encoded[221], PackageChecker.encoded[41], PackageChecker.encoded[221])));
            }
        }
        catch (JSONException ex) {
        }
        return list;
    }

    /**
     * Follows the same selection rules as parseTrustedPackages, but returns defaultSources and
     * reads a different array key from the nested object.
     */
    private List parseTrustedSources(final ConfigParser configParser) {
        List list = new ArrayList();
        try {
            if (!configParser.has(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[8], 482))) {
                if (configParser.getString(decodeString(PackageChecker.encoded[76], PackageChecker.encoded[41], PackageChecker.encoded[41] | 0x171)).equalsIgnoreCase(decodeString(PackageChecker.encoded[41], PackageChecker.encoded[78], 349))) {
                    return this.defaultSources;
                }
            }
            if (configParser.has(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[8], 482))
                    && configParser.getString(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[8], 482)).equalsIgnoreCase(decodeString(PackageChecker.encoded[41], PackageChecker.encoded[78], 349))) {
                final JSONObject jsonObject = configParser.getJSONObject(decodeString(PackageChecker.encoded[80], PackageChecker.encoded[41], PackageChecker.encoded[41]));
                // Only the array key differs from the packages branch; the nested object key is
                // the same.
                list = parseStringArray(jsonObject.getJSONArray(decodeString(-PackageChecker.encoded[402], PackageChecker.encoded[41], PackageChecker.encoded[1])));
            }
        }
        catch (JSONException ex) {
        }
        return list;
    }

    /**
     * Any failure, including a package name that is not installed, is reported as false rather
     * than thrown.
     */
    private boolean isSystemApp(final String s) {
        int flags;
        try {
            if (this.packageManager == null && AppConfig.getContext() != null) {
                this.packageManager = AppConfig.getContext().getPackageManager();
            }
            ApplicationInfo applicationInfo;
            // The ApplicationInfoFlags overload is used only above API 33; at 33 and below the int
            // overload runs with 128, the GET_META_DATA value.
            if (Build.VERSION.SDK_INT > 33) {
                applicationInfo = this.packageManager.getApplicationInfo(s, PackageManager.ApplicationInfoFlags.of(128L));
            }
            else {
                applicationInfo = this.packageManager.getApplicationInfo(s, 128);
            }
            flags = applicationInfo.flags;
        }
        catch (Exception ex) {
            return false;
        }
        // Only the FLAG_SYSTEM bit decides the result; the other flags are ignored.
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Unlike isSystemApp, a NameNotFoundException reaches the caller; from API 33 the flags go
     * through PackageInfoFlags.
     */
    public final PackageInfo getPackageInfo(final String s, final int n) throws PackageManager.NameNotFoundException {
        if (this.packageManager == null && AppConfig.getContext() != null) {
            this.packageManager = AppConfig.getContext().getPackageManager();
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return this.packageManager.getPackageInfo(s, PackageManager.PackageInfoFlags.of(n));
        }
        return this.packageManager.getPackageInfo(s, n);
    }

    /**
     * Passes n straight through as the query flags; the PackageInfoFlags form is chosen only above
     * API 33.
     */
    public final List getInstalledPackages(final int n) {
        if (this.packageManager == null && AppConfig.getContext() != null) {
            this.packageManager = AppConfig.getContext().getPackageManager();
        }
        if (Build.VERSION.SDK_INT > 33) {
            return this.packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(n));
        }
        return this.packageManager.getInstalledPackages(n);
    }

    /**
     * After this call, the next PackageManager use refetches the handle from AppConfig, but the
     * lists stay null until loadConfig runs again.
     */
    public final void clear() {
        this.trustedPackages = null;
        this.trustedSources = null;
        this.packageManager = null;
    }

    /**
     * Logs which configuration key drives the lists, then parses both lists. A JSONException while
     * building the log text skips only the log line.
     */
    public final void loadConfig(final ConfigParser configParser) {
        try {
            String s;
            if (configParser.has(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[8], 482))) {
                // The log text is a table prefix followed by the first key's raw value.
                s = decodeString(PackageChecker.encoded[284], PackageChecker.encoded[1], 320) + configParser.getString(decodeString(PackageChecker.encoded[28], PackageChecker.encoded[8], 482));
            }
            else {
                s = decodeString(PackageChecker.encoded[3] + 1, PackageChecker.encoded[219], 138) + configParser.getString(decodeString(PackageChecker.encoded[76], PackageChecker.encoded[41], PackageChecker.encoded[41] | 0x171));
            }
            // The same byte serves as the string length and, OR'd with 0x28, as the start
            // argument.
            final byte b = PackageChecker.encoded[5];
            VosLogger.info(decodeString(b, b | 0x28, 141), PackageChecker.TAG, s, false);
        }
        catch (JSONException ex) {
        }
        // This runs outside the try, so both lists are always reassigned even when the logging
        // step failed.
        this.trustedPackages = this.parseTrustedPackages(configParser);
        this.trustedSources = this.parseTrustedSources(configParser);
        decodeString(PackageChecker.encoded[17], PackageChecker.encoded[20], 216);
        decodeString(PackageChecker.encoded[17], PackageChecker.encoded[20], 464);
    }

    // A package is trusted when it is a system app or was installed by a trusted installer.
    public final boolean isTrusted(final String s) {
        // The installer is looked up before the system check, so the lookup runs even for system
        // apps.
        final String installerPackage = this.getInstallerPackage(s);
        // TextUtils.isEmpty covers both null and "" installer names; both lists are checked
        // against the same installer name.
        return this.isSystemApp(s) || (!TextUtils.isEmpty(installerPackage) && this.trustedPackages.contains(installerPackage)) || (!TextUtils.isEmpty(installerPackage) && this.trustedSources.contains(installerPackage));
    }

    /**
     * On API 30 and later, reports the package that initiated the install; below 30, reports the
     * older installer name.
     */
    public final String getInstallerPackage(final String s) {
        final byte b = PackageChecker.encoded[49];
        // Returned unchanged when the API 30+ lookup throws NameNotFoundException.
        String installer = decodeString(b, b | 0x24, 232);
        if (this.packageManager == null && AppConfig.getContext() != null) {
            this.packageManager = AppConfig.getContext().getPackageManager();
        }
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                installer = this.packageManager.getInstallSourceInfo(s).getInitiatingPackageName();
            }
            catch (PackageManager.NameNotFoundException ex) {
            }
        }
        else {
            // Below API 30 the call's result replaces the table default, even when that result is
            // null.
            installer = this.packageManager.getInstallerPackageName(s);
        }
        return installer;
    }

    static {
        PackageChecker.TAG = PackageChecker.class.getSimpleName();
    }
}
