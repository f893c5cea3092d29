/*
 * Scans the installed package archive for two entries with the same name and reports a threat if
 * it finds one. detectThreats streams the archive through ZipInputStream, which reads the local
 * entry headers in order, and adds each name to a set; the first name the set already holds stops
 * the scan. On a hit it builds a ThreatSignature from a decoded JSON string and appends a decoded
 * separator and the archive's file name to its threatCategory. An IOException leaves the result
 * empty.
 */
package com.caldefen.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class DuplicateEntryChecker implements ArtifactSource {
    private static final byte[] table = {29, 7, -101, 90, 42, 9, -16, -3, 13, 9, -43, 20, 18, 1, -15, 13, -39, 26, 20, -52,
            51, -8, -4, 3, -6, 11, -49, 37, -3, -2, 8, -16, -2, 13, -78, 76, -7, 17, -17, 7, -76, 19, 7, -26, 34, 42, 9,
            -16, -3, 13, 9, -43, 20, 18, 1, -15, 13, -39, 26, 20, -52, 51, -8, -4, 3, -6, 11, -49, 37, -3, -2, 8, -25,
            -19, 34, 42, 9, -16, -3, 13, 9, -43, 20, 18, 1, -15, 13, -39, 26, 20, -52, 51, -8, -4, 3, -6, 11, -84, 67,
            5, -3, -2, 8, -75, 68, 17, -3, -17, 19, -11, 6, -1, -51, -27, -11, 4, -8, -69, 83, -3, -11, 9, 6, -84, 73,
            11, -15, 13, -17, 19, -11, 5, -7, -71, 90, -17, 7, -80, 69, 9, 6, -2, -9, -4, 14, -56, -27, 5, -3, -2, 8,
            -2, 5, -7, -71, 70, 9, 3, -82, 34, 42, 9, -16, -3, 13, 9, -88, 45, 20, 18, 1, -15, 13, -82, 43, 26, 20, -89,
            37, 51, -8, -4, 3, -6, 11, 42, 9, -16, -3, 13, 9, -88, 45, 20, 18, 1, -15, 13, -82, 75, -6, 20, -89, 69, 19,
            -8, -4, 3, -6, 11, -84, 70, 9, 6, -7, -10, -68, 73, 5, -78, 65, 15, 0, -54, -26};
    /**
     * Added to fixed offsets to form decode arguments; it is not final.
     */
    private static int mask = 50;

    // Decodes a string from the encoded table.
    private static String decode(final int n, final int n2, final int n3) {
        // Produces n3 + 1 bytes: the first is n2 + 46, and each later one adds the next table
        // entry, starting at table[185 - n]; decode(181, x, y) reads from table[4] onward, and n
        // must be at most 185 before any byte after the first can be read without an index error.
        final byte[] table = DuplicateEntryChecker.table;
        final int length = n3 + 1;
        int index = 184 - n;
        int value = n2 + 46;
        final byte[] array = new byte[length];
        int n5 = 0;
        while (true) {
            final int n6 = n5 + 1;
            array[n5] = (byte) value;
            index++;
            if (n6 == length) {
                return new String(array, 0).intern();
            }
            value += table[index];
            n5 = n6;
        }
    }

    private final Context context;

    public DuplicateEntryChecker(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public final List detectThreats() {
        final byte[] table = DuplicateEntryChecker.table;
        AppConfig.databaseHandler.addLog(AppConfig.databaseName, decode(154, table[138], table[4] - 1), true);
        decode(181, table[11], -table[113]);
        decode(table[27] + 1, DuplicateEntryChecker.mask + 3, table[27] + 1);
        final List list = new ArrayList<>();
        // Path of the installed package archive, which is opened directly from disk.
        final String packageResourcePath = this.context.getPackageResourcePath();
        // try-with-resources closes the zip stream and then the file stream, even when reading
        // fails.
        try (final FileInputStream fileInputStream = new FileInputStream(packageResourcePath);
             final ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
            final Set set = new HashSet<>();
            boolean b = false;
            while (true) {
                final ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                // Set.add returns false for a name already seen, so the first repeated name ends
                // the loop; for entries a, b, a the loop stops at the third entry with b set to
                // true.
                if (!set.add(nextEntry.getName())) {
                    b = true;
                    break;
                }
            }
            decode(-table[133], table[155], table[44] - 1);
            if (b) {
                decode(181, table[11], -table[113]);
                decode(table[222], table[11], table[11] << 1);
                final File file = new File(packageResourcePath);
                final ThreatSignature json = ThreatSignature.fromJson(decode(181, table[11], -table[113]));
                if (json != null) {
                    final String threatCategory = json.threatCategory;
                    // The category is changed only when parsing returned a non-null signature; it
                    // then ends with a decoded separator and the last path component of the
                    // archive.
                    json.threatCategory = threatCategory + decode(-table[133], table[222], table[222]) + file.getName();
                }
                list.add(json);
            }
            // Runs with the stream at the entry where the loop stopped, or after the last entry
            // when no name repeated.
            zipInputStream.closeEntry();
        }
        catch (IOException ex) {
            // A failure opening or reading the archive returns an empty list.
            decode(181, table[11], -table[113]);
            decode(181, table[11], -table[113]);
        }
        decode(113, table[0] + 1, table[4]);
        return list;
    }
}
