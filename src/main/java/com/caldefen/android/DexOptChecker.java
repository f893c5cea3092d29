/*
 * Compares a file that native code writes on demand against a reference file already on the
 * device, and reports a threat when their hashes differ. detectThreats logs, then either skips the
 * check (debuggable app with the SDK debug flag on) or has the NativeThreatsChecker write output
 * to a scratch path under the app's data directory. When that call returns 0, it hashes the output
 * and the first existing reference file, whose path is built from the APK path, and compares the
 * two hashes. A mismatch adds one ThreatSignature to the returned list. The scratch file is
 * deleted before and after the native call, and an exception leaves the list empty.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;
import com.caldefen.android.vguard.VGuardFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DexOptChecker implements ArtifactSource {
    /**
     * Source of deltas for decode; the entries are steps added to a running value, and
     * detectThreats also reads single entries as decode arguments.
     */
    private static final byte[] table = {37, -66, 11, -84, 37, 11, -9, 20, 2, -12, 16, -67, 56, 3, 21, 35, 9, -5, 17, -9, 7,
            -5, -69, 70, 3, 21, -86, 81, 3, 6, -82, 86, -13, 10, 5, -78, 72, 5, 5, -5, 49, 2, -31, 23, 3, 21, -51, 39,
            -1, 0, 10, -73, 70, 3, 19, -84, 79, 4, -9, 3, -13, -69, 73, 0, 11, -7, 15, -15, 21, -13, 1, -19, 23, 3, 21,
            -35, -9, -5, -14, -15, 28, -24, 2, -14, 0, 15, -76, 78, -5, 19, -15, 9, -74, 21, 9, -24, 35, 49, 2, -31, 23,
            3, 21, -51, 39, -1, 0, 10, 49, 2, -31, 23, 3, 21, -51, 39, -1, 0, 10, 17, 2, -2, -1, -4, 0, 21, -9, 8, 1,
            -76, 81, -9, 3, 21, -86, 75, 7, 8, -13, 4, 13, -7, 13, 7, -87, 50, -13, 20, 2, -12, 1, 57, 5, 5, -5, 16,
            -66, 66, 3, 6, -68, 72, -5, 5, 67, -9, 3, 21, -23, -17, 35, 49, 2, -31, 23, 3, 21, -86, 69, 7, -1, 0, 10,
            -73, 70, 19, -1, -15, 21, -9, 8, 1, -49, -25, 7, 7, 3, -17, 13, 2, -5, 1, -19, 23, 3, 21, -35, -9, -5, -14,
            -15, 28, 55, -1, 21, -17, -48, 55, -1, 13, 12, -11, 4, -60, 56, 0, 4, 7, -1, -52, 55, -1, 21, -17, -31, 35,
            17, 2, -46, -3, -2, -18, 33, -13, -29, 39, 11, -54, -24, 17, 2, -2, -1, -4, 0, 21, -9, 8, 1, -76, 81, -9, 3,
            21, -86, 75, 7, 8, -13, 4, 13, -7, 13, 7, -87, 40, -3, 10, 5, -5, 1, -33, 2, 3, 21, -39, 35, 6, -82, 82, 4,
            -1, -10, 4, 16, 2, -81, 72, -3, 10, 5, -5, 1};
    /**
     * Private and never reassigned in this class; it only feeds decode offsets in detectThreats.
     */
    private static int mask = 141;

    // Decodes a string from the encoded table.
    private static String decode(final int n, final int n2, final int n3) {
        // Builds n + 1 bytes: the first is 118 - n2 and each later one adds the next table entry
        // minus 2 to the previous value. Index is advanced before each read, so reading starts at
        // table[n3 + 5]; n3 = 103 starts at table[108], and n = 0 reads no entry. The bytes become
        // chars through the String(byte[], hibyte) constructor with a zero high byte, and intern
        // returns the pooled copy.
        int value = 118 - n2;
        final byte[] table = DexOptChecker.table;
        int index = n3 + 4;
        final int length = n + 1;
        final byte[] array = new byte[length];
        int i = -1;
        final int last = length - 1;
        while (true) {
            i++;
            array[i] = (byte) value;
            if (i == last) {
                return new String(array, 0).intern();
            }
            index++;
            value = value + table[index] - 2;
        }
    }

    private static String file_read(final String s) {
        final byte[] table = DexOptChecker.table;
        decode(table[2], 53, 103);
        decode(table[33], table[29], 234);
        final File file = new File(s);
        String s2;
        try {
            // Returns the hash from Utility.getFileHash; a VGException yields the empty string
            // instead of propagating.
            s2 = Utility.getFileHash(file);
        }
        catch (VGException ex) {
            decode(DexOptChecker.table[2], 53, 103);
            decode(DexOptChecker.table[2], 53, 103);
            s2 = "";
        }
        return s2;
    }

    private static void cleanupFile(final File file) {
        // Deletion happens only for an existing file, and the boolean from delete is not checked.
        if (file.exists()) {
            final byte[] table = DexOptChecker.table;
            decode(table[2], 53, 103);
            decode(-table[193], table[145], table[33]);
            file.delete();
        }
    }

    /**
     * Supplies the package manager, the package name and the debuggable state to detectThreats.
     */
    private final Context context;
    /**
     * Writes the comparison file; a return of 0 from dexOptFunction makes detectThreats go on to
     * hash and compare, and any other value ends the check with no threat.
     */
    private final NativeThreatsChecker nativeChecker;

    public DexOptChecker(final Context context, final NativeThreatsChecker nativeChecker) {
        super();
        this.context = context;
        this.nativeChecker = nativeChecker;
    }

    @Override
    public final List detectThreats() {
        final byte[] table = DexOptChecker.table;
        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decode(-table[193], table[13], table[87]), true);
        final List list = new ArrayList<>();
        // Both conditions must hold to skip the check, and a skipped check returns an empty list.
        if (Utility.isDebuggable(this.context) && VGuardFactory.debug) {
            decode(table[2], 53, 103);
            decode(table[7], table[7] | 0x21, table[15]);
        }
        else {
            try {
                final ApplicationInfo applicationInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).applicationInfo;
                final String sourceDir = applicationInfo.sourceDir;
                // Scratch path for the native output: the app data directory with a fixed suffix
                // appended.
                final String string = applicationInfo.dataDir + decode(table[140], table[36] - 1, DexOptChecker.mask + 5);
                final File file = new File(string);
                // Removes a leftover from an earlier run so that only a file written by this call
                // gets hashed.
                cleanupFile(file);
                int n;
                // n records the outcome, 1 for consistent or not compared and 0 for a mismatch;
                // the labeled block lets the missing-reference case jump past the cleanup at its
                // end.
                compare: {
                    if (this.nativeChecker.dexOptFunction(sourceDir, string) == 0) {
                        // Takes the fourth field of the split APK path; a path with fewer than
                        // four fields throws ArrayIndexOutOfBoundsException, which the outer catch
                        // turns into an empty result.
                        final String s = sourceDir.split(decode(table[49], table[49] | 0x47, table[15]))[3];
                        // First candidate reference: the APK path without its last four
                        // characters, plus a fixed suffix; a 30-character path keeps its first 26.
                        final String substring = sourceDir.substring(0, sourceDir.length() - 4) + decode(table[57], table[36], DexOptChecker.mask | 0x12);
                        final int n2 = table[36] - 1;
                        // Second candidate, built from fixed parts around the field taken above;
                        // it is used only when the first candidate is absent.
                        final String string2 = decode(table[80] - 1, n2, n2 | 0x88) + s + decode(table[2], -table[247], table[48]);
                        final File file2 = new File(substring);
                        final File file3 = new File(string2);
                        String file_read;
                        if (file2.exists()) {
                            file_read = file_read(substring);
                        }
                        else {
                            // With neither candidate present there is nothing to compare, so the
                            // scratch file is removed here (the break skips the later cleanup) and
                            // the result counts as consistent.
                            if (!file3.exists()) {
                                cleanupFile(file);
                                n = 1;
                                break compare;
                            }
                            file_read = file_read(string2);
                        }
                        final String file_read2 = file_read(string);
                        // A null from either hash skips the comparison and counts as a mismatch (n
                        // = 0).
                        if (file_read != null && file_read2 != null) {
                            decode(table[2], 53, 103);
                            decode(-table[241], table[140], table[140] | 0xb0);
                            decode(table[2], 53, 103);
                            decode(table[43], table[49], table[212]);
                            n = (file_read.equals(file_read2) ? 1 : 0);
                        }
                        else {
                            n = 0;
                        }
                    }
                    else {
                        decode(table[2], 53, 103);
                        final int n3 = -table[241];
                        decode(table[7], n3, n3 | 0x104);
                        // A nonzero native return is not treated as a threat.
                        n = 1;
                    }
                    // Deletes the native output once both hashes are taken, whatever the
                    // comparison gave.
                    cleanupFile(file);
                }
                if (n != 0) {
                    decode(table[2], 53, 103);
                    decode(table[242] - 1, table[14], 114);
                }
                else {
                    decode(table[2], 53, 103);
                    decode(table[15] - 1, table[14], 244);
                    // The single threat entry is parsed from a fixed JSON string by
                    // ThreatSignature.fromJson.
                    list.add(ThreatSignature.fromJson(decode(table[2], 53, 103)));
                }
            }
            catch (Exception ex) {
                decode(DexOptChecker.table[2], 53, 103);
                decode(DexOptChecker.table[2], 53, 103);
            }
        }
        decode(26, 42, 163);
        // Holds zero or one entry.
        return list;
    }
}
