/*
 * Decides whether the device shows signs of root access by running eight independent probes and
 * reporting a single threat signature when any of them succeeds. The static initializer builds
 * default lists of package names, file paths, directory prefixes, directories and entry names by
 * rebuilding strings from a signed byte table. The constructor unions those defaults with the
 * matching ThreatConfig lists when a config is given. detectThreats logs a start entry, runs every
 * probe in a fixed order without stopping early, then adds signature() at most once.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;
import com.caldefen.android.internal.vguard.util.Utility;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public final class RootChecker implements ArtifactSource {

    /**
     * Table that decode walks as a run of differences; detectThreats and the static initializer
     * also read single entries from it as plain numeric offsets, lengths and start values.
     */
    private static final byte[] ENCODED = {63, 45, -69, 64, -68, -6, 6, -1, 15, -8, 62, -73, 22, -7, -5, 63, -3, -53, 3, -19,
            19, 50, -68, -2, -52, 2, -2, -5, 3, 54, -68, -2, -6, 65, -57, -2, -11, 12, -13, 19, 52, -58, -13, 2, 8, -14,
            21, -3, 57, -63, 12, -6, -2, -10, 8, -12, 2, 63, -75, 20, -7, 0, -3, -8, 18, -14, 69, -69, -2, -68, -6, 6,
            -1, 15, -8, 62, -51, -7, -5, 63, -68, -2, -54, -15, 17, -80, 15, -19, 12, 72, -73, -10, 83, -77, -2, -6, 7,
            -6, 15, 1, 68, -87, 14, -11, 12, 72, -82, -5, 87, -80, 11, -13, 5, 4, -10, 0, 10, -6, 1, -5, 82, 1, -2, -6,
            7, -6, 34, -19, 4, -3, -1, -13, 56, -53, 3, -19, 19, 50, -61, -3, 12, 2, -11, 61, -51, -7, -5, 63, -68, 17,
            -7, -5, 63, -68, -6, 6, -1, 15, -8, 62, -73, 22, -7, -5, -34, 5, 11, -13, 31, -2, 18, -37, 3, 2, -8, -5, 3,
            2, -8, 24, -34, 48, -51, 15, -10, -1, 1, 71, 12, -83, -2, 85, -70, -9, -6, 7, 10, 54, 0, -16, 71, -53, -5,
            7, -8, -5, 8, -3, -9, 13, 55, -69, -2, 5, 11, -13, -1, -2, -68, -6, 6, -1, 15, -8, 62, -50, -15, 0, 65, -54,
            -16, 71, -53, -5, 7, -8, -5, 8, -3, -9, 13, 56, -70, -2, 5, 11, -13, -1, -2, 72, -4, 3, -51, -15, 5, 16, 2,
            -13, 78, -76, 7, -17, 17, -7, 76, -17, -9, 26, -51, -34, 5, 11, -13, 31, -2, 18, -37, 3, 2, -8, 27, 17, -51,
            -34, 5, 11, -13, 31, -2, 53, -67, -5, 3, 2, -8, 75, -68, -17, 3, 17, -19, 11, -6, 1, 51, 27, -53, -1, -17,
            71, -68, -2, -12, 2, 63, -64, -1, -4, 11, -13, 15, -9, -6, 71, -51, -13, 10, -14, 3, 6, 5, 54, -69, -2, 71,
            -55, -7, 3, -11, 15, 3, -4, -8, -2, 1, -5, -2, 59, -51, -2, -6, 7, -6, 58, -51, 12, -18, -1, 15, -13, -12,
            2, 63, -70, 12, -1, -9, 14, -12, 15, -17, -2, -5, 75, -69, -2, 5, 11, -13, -3, 2, 14, -13, -68, -6, 6, -1,
            15, -8, 62, -51, -7, -5, 63, -68, -6, 6, -1, 15, -8, 62, -68, 15, 53, -73, 22, -7, -5, 63, -68, -2, -68, -6,
            6, -1, 15, -8, 62, -73, 22, -7, -5, 63, -68, -2, -68, -6, 6, -1, 15, -8, 62, -51, -7, -5, -2, -6, 7, -6,
            -68, -6, 6, -1, 15, -8, 62, -51, -7, -5, 63, 1, -55, -19, 4, 69, -68, -2, -68, -6, 6, -1, 15, -8, 62, -51,
            -7, -5, 63, -72, 15, -1, 6, -5, -68, 17, -7, -5, -68, -6, 6, -1, 15, -8, 62, -51, -7, -5, 63, -55, 5, -8,
            -3, -7, 18, -5, 1, 54, 8, 55, -73, 18, -4, -10, 11, -13, 71, -61, 6, -13, 4, 9, -7, -7, -2, -68, -6, 6, -1,
            15, -8, 62, -70, 2, 1, 67, -72, 18, 56, -65, 9, 0, 1, 55, -69, 3, 0, -5, 69, -68, -2, -68, -6, 6, -1, 15,
            -8, 62, -68, 15, 53, -73, 22, -7, -5, 63, -5, 3, 2, -8, 37, -41, -3, 32, -29, 0, -5, 38, -19, -19, 11, -13,
            17, 56, -5, -53, 3, -19, 19, 50, -61, -3, 12, 2, -11, 61, -51, -7, -5, 63, -68, -2, -68, -2, -6, 65, -57,
            -2, -11, 12, -13, 19, 52, -72, 0, 20, 48, 2, -6, 6, 2, -63, 12, -6, -2, -10, 8, 7, -18, 47, -29, -4, -8, -2,
            1, 27, -34, 3, -4, -8, -2, 1, -5, -2, -68, -6, 6, -1, 15, -8, 62, -51, -7, -5, 63, -55, 5, -8, -3, -7, 18,
            -5, 1, 54, -68, -2, -71, 17, -9, 10, -11, -3, 67, -51, -7, -5, -2, 27, -68, -6, 6, -1, 15, -8, 62, -51, -7,
            -5, 63, 1, -55, -19, 4, 69, -12, 2, 63, -64, -1, -4, 11, -13, 15, -9, -6, 71, -51, -13, 10, -14, 3, 6, 5,
            54, -69, -2, -53, 3, -19, 19, 50, -61, -3, 12, 2, -11, 61, -53, 3, -19, 19, 50, -61, -3, 12, 2, -11, 61,
            -73, 22, -7, -5, 63, -12, 2, 63, -70, 5, -1, 6, -5, 7, -6, -9, 2, 71, -63, 12, -6, -2, -10, 8, -62, 12, -6,
            -2, -10, 8, 60, -65, 8, 0, -62, 12, -6, -2, -10, 8, -68, -2, 70, -51, -7, -5, 63, -68, -2, -53, 3, -19, 19,
            50, -61, -3, 12, 2, -11, 61, -73, 22, -7, -5, 63, -68, -2, -68, 17, -7, -5, 63, -68, -2, -68, -6, 6, -1, 15,
            -8, 62, -70, 2, 1, 67, -72, 18, 56, -65, 9, 0, 1, 55, -69, 3, 0, -5, 69, -53, 3, -19, 19, 50, -61, -3, 12,
            2, -11, 61, -68, -2, -68, -6, 6, -1, 15, -8, 62, -68, 17, -7, -5, -53, 3, -19, 19, 50, -50, -15, 0, 65, -54,
            -16, 71, -53, -5, 7, -8, -5, 8, -3, -9, 13, 56, -70, -2, 5, 11, -13, -1, -2, 72, -4, 3, -51, -15, 5, -12, 2,
            63, -61, -4, -6, 2, 11, -1, -2, 7, -17, 1, 0, 19, 51, -69, -2, 5, 11, -13, -3, 2, 14, -13, -68, -6, 6, -1,
            15, -8};
    /**
     * Not final, and used in bitwise OR expressions to form offsets: for example 194 | 0x14 is 214
     * and 194 | 0x39 is 251.
     */
    private static int offsetBase = 194;
    private static final String[] DEFAULT_PACKAGES;
    private static final String[] DEFAULT_FILES;
    private static final String[] DEFAULT_BINARY_DIRS;
    private static final String[] DEFAULT_DIRECTORIES;
    /**
     * Each entry is compared, ignoring case, with the second field of each command output line in
     * checkEntries.
     */
    private static String[] targetEntries;
    private Context context;
    private NativeThreatsChecker nativeChecker;
    private ThreatConfig config;
    /**
     * Package-private, unlike the other per-instance lists; it is never null after construction
     * because both merge and the defaults return non-null arrays.
     */
    String[] packageNames;
    private String[] filePaths;
    private String[] binaryDirs;
    private String[] directories;

    static {
        // Ten default package names, later checked against installed packages through
        // Utility.isAnyPackageInstalled.
        String[] packages = new String[10];
        packages[0] = decode(679, ENCODED[12], ENCODED[255]);
        packages[1] = decode(308, ENCODED[280] + 1, ENCODED[255]);
        packages[2] = decode(offsetBase + 1, ENCODED[20], ENCODED[102]);
        packages[3] = decode(880, ENCODED[267] - 1, ENCODED[255]);
        packages[4] = decode(356, ENCODED[179] - 1, ENCODED[255]);
        packages[5] = decode(ENCODED[304], ENCODED[102], ENCODED[255]);
        packages[6] = decode(728, ENCODED[20], ENCODED[255]);
        int offset = ENCODED[280] + 1;
        packages[7] = decode(offset, offset - 5, ENCODED[116]);
        packages[8] = decode(589, ENCODED[179] - 1, ENCODED[116]);
        packages[9] = decode(493, ENCODED[84], ENCODED[6]);
        DEFAULT_PACKAGES = packages;
        DEFAULT_FILES = new String[]{decode(845, ENCODED[126] + 1, ENCODED[100]),
                decode(offsetBase | 0x14, ENCODED[559], ENCODED[100])};
        DEFAULT_BINARY_DIRS = new String[]{decode(701, ENCODED[110], ENCODED[100]), decode(129, ENCODED[8], ENCODED[100]),
                decode(712, ENCODED[255], ENCODED[100]), decode(144, ENCODED[112], ENCODED[100]),
                decode(379, ENCODED[110], ENCODED[100]), decode(663, ENCODED[255], ENCODED[100]),
                decode(473, ENCODED[59], ENCODED[100]), decode(536, ENCODED[8], ENCODED[100]),
                decode(797, ENCODED[179], ENCODED[100]), decode(ENCODED[61], ENCODED[37], ENCODED[100]),
                decode(offsetBase | 0x229, ENCODED[116], ENCODED[100]), decode(ENCODED[59], ENCODED[44], ENCODED[100]),
                decode(570, ENCODED[84], ENCODED[100]), decode(821, ENCODED[209], ENCODED[100]),
                decode(772, ENCODED[64], ENCODED[100]), decode(ENCODED[209], ENCODED[96], ENCODED[100]),
                decode(629, ENCODED[12], ENCODED[100]), decode(435, ENCODED[64], ENCODED[100]),
                decode(offsetBase | 0x239, ENCODED[510], ENCODED[100]), decode(790, ENCODED[96], ENCODED[100]),
                decode(302, ENCODED[6], ENCODED[100]), decode(407, ENCODED[102], ENCODED[100]),
                decode(offsetBase | 0x13c, ENCODED[267], ENCODED[100]), decode(390, ENCODED[84], ENCODED[100]),
                decode(ENCODED[33], ENCODED[209], ENCODED[100])};
        DEFAULT_DIRECTORIES = new String[]{decode(587, ENCODED[25], ENCODED[100]), decode(757, ENCODED[6], ENCODED[100])};
        targetEntries = new String[]{decode(905, ENCODED[6], ENCODED[100]), decode(421, ENCODED[116], ENCODED[100]),
                decode(834, ENCODED[110], ENCODED[100]), decode(149, ENCODED[110], ENCODED[100]),
                decode(651, ENCODED[116], ENCODED[100]), decode(469, ENCODED[113], ENCODED[100]),
                decode(ENCODED[258], ENCODED[18], ENCODED[100])};
    }

    /**
     * With a null config the four instance lists point at the same static default arrays, not
     * copies. With a config, each list falls back to its default whenever the configured list is
     * null or empty.
     */
    public RootChecker(Context context, ThreatConfig threatConfig, NativeThreatsChecker nativeThreatsChecker) {
        this.context = context;
        nativeChecker = nativeThreatsChecker;
        config = threatConfig;
        if (threatConfig != null) {
            packageNames = merge(threatConfig.dangerousPackages, DEFAULT_PACKAGES);
            filePaths = merge(config.suFilePaths, DEFAULT_FILES);
            binaryDirs = merge(config.rootBinaryPaths, DEFAULT_BINARY_DIRS);
            directories = merge(config.busyboxPaths, DEFAULT_DIRECTORIES);
        } else {
            packageNames = DEFAULT_PACKAGES;
            filePaths = DEFAULT_FILES;
            binaryDirs = DEFAULT_BINARY_DIRS;
            directories = DEFAULT_DIRECTORIES;
        }
    }

    // Rebuilds an obfuscated string from the encoded table.
    private static String decode(int offset, int length, int start) {
        // The first difference read is ENCODED[offset + 4], so the character seeds come from the
        // arguments and the table is read from four past the offset.
        int index = offset + 4;
        // length is one less than the result size; for example, length 2 yields three characters.
        int size = length + 1;
        // The first character is 115 - start. Each later character is the previous value minus the
        // next table entry, so decode(o, 2, s) gives 115 - s, then minus ENCODED[o + 4], then
        // minus ENCODED[o + 5].
        int value = 115 - start;
        byte[] data = ENCODED;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int i = 0;
        while (true) {
            // The int is narrowed to a byte here, so values outside the byte range wrap instead of
            // failing.
            bytes[i] = (byte) value;
            if (i == last) {
                // The high-byte String constructor with 0 maps each byte to the char with the same
                // unsigned value (0 to 255); intern makes equal results share one instance.
                return new String(bytes, 0).intern();
            }
            i = i + 1;
            value = value - data[index];
            index = index + 1;
        }
    }

    /**
     * Stops at the first path that exists; a null or empty array gives false.
     */
    private static boolean anyFileExists(String[] paths) {
        if (paths != null && paths.length > 0) {
            for (String str : paths) {
                File file = new File(str);
                if (file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns defaults unchanged when extra is null or empty; otherwise it returns a new array
     * whose order follows HashSet iteration, not the input order.
     */
    private String[] merge(String[] extra, String[] defaults) {
        if (extra != null && extra.length > 0) {
            Set unionOfArrays = union(extra, defaults);
            defaults = (String[]) unionOfArrays.toArray(new String[unionOfArrays.size()]);
        }
        return defaults;
    }

    /**
     * array1 is iterated without a null check, so callers must pass a non-null array; merge
     * ensures this. Null elements are skipped and duplicates collapse into one entry.
     */
    private static HashSet union(String[] array1, String[] array2) {
        HashSet retval = new HashSet<>();
        for (String string : array1) {
            if (string != null) {
                retval.add(string);
            }
        }
        if (array2 != null && array2.length > 0) {
            for (String string : array2) {
                if (string != null) {
                    retval.add(string);
                }
            }
        }
        return retval;
    }

    /**
     * Starts a single process and returns true as soon as an output line after the first contains
     * either of two decoded substrings. An IOException from starting the process yields false.
     */
    private static boolean scanCommandOutput() {
        decode(160, ENCODED[110], ENCODED[562]);
        decode(612, ENCODED[116], ENCODED[110]);
        boolean found = false;
        try {
            Process process = new ProcessBuilder(decode(ENCODED[37], ENCODED[99], ENCODED[18])).start();
            try (Scanner scanner = new Scanner(new DataInputStream(process.getInputStream()))) {
                // The first output line is discarded unread; a process that prints nothing gives
                // no line and no match.
                if (scanner.hasNextLine())
                    scanner.nextLine();
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.contains(decode(622, ENCODED[96], ENCODED[8]))
                            || line.contains(decode(336, ENCODED[59], ENCODED[8]))) {
                        decode(160, ENCODED[110], ENCODED[562]);
                        found = true;
                        break;
                    }
                }
            } finally {
                // Destroying the process in finally also ends it when the loop breaks early on a
                // match.
                process.destroy();
            }
        } catch (IOException e) {
            decode(160, ENCODED[110], ENCODED[562]);
            decode(160, ENCODED[110], ENCODED[562]);
        }
        return found;
    }

    private static boolean anyFileExistsWithSuffix(String[] dirs) {
        // The same suffix is appended to directories in checkNative and passed as the argument in
        // commandProducesOutput.
        String suffix = decode(661, ENCODED[99], ENCODED[61]);
        if (dirs != null && dirs.length > 0) {
            for (String dir : dirs) {
                // Plain concatenation, so each directory entry must already end with any separator
                // the suffix needs.
                File file = new File(dir + suffix);
                if (file.exists()) {
                    decode(160, ENCODED[110], ENCODED[562]);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs a two-element command (a decoded program plus the suffix as its argument) and counts
     * any stdout line at all as a hit. Failure to start the process or to read its output yields
     * false.
     */
    private static boolean commandProducesOutput() {
        Process process;
        try {
            process = Runtime.getRuntime().exec(new String[]{decode(453, ENCODED[255], ENCODED[100]),
                    decode(661, ENCODED[99], ENCODED[61])});
        } catch (IOException e) {
            return false;
        }
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            if (bufferedReader.readLine() == null) {
                return false;
            }
            decode(160, ENCODED[110], ENCODED[562]);
            decode(171, ENCODED[179], ENCODED[255]);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs after the return value has been chosen, so the process is destroyed on every
            // path once it has started.
            process.destroy();
        }
    }

    /**
     * Unlike the other file probes, this one checks every directory instead of returning early. A
     * null from listFiles, which happens on an I/O error, counts the same as an empty directory.
     */
    private static boolean anyDirectoryNotEmpty(String[] dirs) {
        boolean found = false;
        if (dirs != null) {
            for (String dir : dirs) {
                File file = new File(dir);
                if (file.exists() && file.isDirectory()) {
                    File[] files = new File(dir).listFiles();
                    if (files != null && files.length > 0) {
                        found = true;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Checks the same suffixed paths as anyFileExistsWithSuffix but leaves the existence check to
     * the native checker, passing the array and its count. Without a native checker or with no
     * directories it returns false.
     */
    private boolean checkNative() {
        boolean found = false;
        if (nativeChecker != null && binaryDirs != null && binaryDirs.length > 0) {
            String suffix = decode(661, ENCODED[99], ENCODED[61]);
            int length = binaryDirs.length;
            String[] paths = new String[length];
            for (int i = 0; i < length; i++) {
                paths[i] = binaryDirs[i] + suffix;
            }
            if (length > 0) {
                found = nativeChecker.checkForSuFilesNative(paths, length);
            }
            decode(160, ENCODED[110], ENCODED[562]);
            decode(551, ENCODED[64], ENCODED[255]);
        }
        return found;
    }

    /**
     * Each output line is split into fields. Lines with fewer than four fields are skipped. A line
     * matches when field 1 equals a candidate name, ignoring case, and one piece of field 3 equals
     * a decoded option value.
     */
    private boolean checkEntries(String[] names) {
        String[] lines = readCommandLines();
        boolean found = false;
        if (lines.length > 0) {
            outer:
            for (String line : lines) {
                if (line != null) {
                    String[] fields = line.split(decode(offsetBase | 0x39, ENCODED[61], ENCODED[92]));
                    if (fields.length >= 4) {
                        // found is set before matching and reset to false below. Only the labelled
                        // break out of both loops skips that reset, so true survives only for a
                        // fully matching line.
                        found = true;
                        String name = fields[1];
                        String options = fields[3];
                        if (name != null && options != null && names != null && names.length > 0) {
                            for (String candidate : names) {
                                if (name.equalsIgnoreCase(candidate)) {
                                    for (String option : options.split(decode(431, ENCODED[61], ENCODED[187]))) {
                                        byte length = ENCODED[99];
                                        if (option.equalsIgnoreCase(decode(569, length, length))) {
                                            decode(160, ENCODED[110], ENCODED[562]);
                                            decode(ENCODED[120] - 1, ENCODED[559], ENCODED[92]);
                                            // Exits the outer loop directly, so the reset to false
                                            // after the candidate loop never runs for this line.
                                            break outer;
                                        }
                                    }
                                }
                            }
                        }
                        found = false;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Runs one command, reads its entire stdout as a single token using a decoded delimiter, then
     * splits it into lines. If the command cannot be started, the result is an empty array.
     */
    private static String[] readCommandLines() {
        InputStream inputStream;
        Process process = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            process = runtime.exec(decode(431, ENCODED[113], ENCODED[6]));
            inputStream = process.getInputStream();
        } catch (IOException e) {
            decode(160, ENCODED[110], ENCODED[562]);
            decode(118, ENCODED[110], ENCODED[6]);
            inputStream = null;
        }
        if (inputStream == null) {
            return new String[0];
        }
        String output = "";
        try (Scanner scanner = new Scanner(inputStream)) {
            byte length = ENCODED[99];
            // On empty output, next() throws NoSuchElementException; it is caught and output stays
            // "". "".split then returns one empty string, which checkEntries skips because it has
            // fewer than four fields.
            output = scanner.useDelimiter(decode(662, length, length | 0x16)).next();
        } catch (Exception e) {
            decode(160, ENCODED[110], ENCODED[562]);
            decode(118, ENCODED[110], ENCODED[6]);
        } finally {
            // process is non-null here because a failed exec already returned above.
            process.destroy();
        }
        if (output != null) {
            int offset = ENCODED[280] + 1;
            byte length = ENCODED[61];
            return output.split(decode(offset, length, length | 0x69));
        }
        return new String[0];
    }

    /** The root signature of the configuration; AppChecker reports dangerous apps under it too. */
    static ThreatSignature signature() {
        // The signature is built from a decoded JSON string each time this is called, so
        // detectThreats and other callers all use the same source text.
        return ThreatSignature.fromJson(decode(160, ENCODED[110], ENCODED[562]));
    }

    @Override
    public final List detectThreats() {
        // addLog is called on this handler directly, so AppConfig.databaseHandler must be set
        // before detection runs.
        DatabaseHandler handler = AppConfig.databaseHandler;
        String tag = AppConfig.tag;
        // offset becomes 194 | 0x39 = 251, and the length passed is 251 & 0x1d = 25, which yields
        // a 26-character log message.
        int offset = offsetBase | 0x39;
        handler.addLog(tag, decode(offset, offset & 0x1d, ENCODED[61]), true);
        List threats = new ArrayList<>();

        // All eight probes run even after one has succeeded, so every call pays for each spawned
        // process and each file check.
        boolean filesFound = anyFileExists(filePaths);
        boolean outputMatched = scanCommandOutput();
        // Arrays.asList wraps the array without copying; packageNames is never null here because
        // the constructor always assigns it.
        boolean packagesFound = Utility.isAnyPackageInstalled(context, Arrays.asList(packageNames));
        boolean binariesFound = anyFileExistsWithSuffix(binaryDirs);
        boolean commandAnswered = commandProducesOutput();
        boolean nativeFound = checkNative();
        boolean directoriesFound = anyDirectoryNotEmpty(directories);
        boolean entriesFound = checkEntries(targetEntries);

        // Any single positive probe adds exactly one signature; if every probe is negative, the
        // list is returned empty.
        if (filesFound || outputMatched || packagesFound || binariesFound || commandAnswered || nativeFound
                || directoriesFound || entriesFound) {
            threats.add(signature());
        }

        decode(276, ENCODED[267], ENCODED[566] + 1);
        return threats;
    }
}
