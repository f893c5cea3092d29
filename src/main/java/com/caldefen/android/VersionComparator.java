/*
 * Orders two version strings. Both are split on a separator string built by decodeString, and
 * segments at the same position are compared in turn, with the first difference deciding. When all
 * shared segments tie, the version with more segments is greater.
 */
package com.caldefen.android;

public final class VersionComparator
{
    private static final byte[] encoded = { 3, -27, 26, 126, 0 };

    public static int compareVersions(final String version1, final String version2) {
        final byte[] table = VersionComparator.encoded;
        // String.split reads the separator as a regex, and trailing empty segments are dropped.
        final String[] segments1 = version1.split(decodeString(table[4], table[4], table[4]).intern());
        final byte[] table2 = VersionComparator.encoded;
        final String[] segments2 = version2.split(decodeString(table2[4], table2[4], table2[4]).intern());
        int i = 0;
        while (i < Math.min(segments1.length, segments2.length)) {
            final int result = compareSegments(segments1[i], segments2[i]);
            if (result != 0) {
                return result;
            }
            ++i;
        }
        // For example, three segments against two equal leading segments gives a positive result.
        return Integer.compare(segments1.length, segments2.length);
    }

    // Decodes a string from the encoded table.
    private static String decodeString(final int n, int n2, final int n3) {
        // The length is n3 * 3 + 2, the reads start at index 4 - 3 * n2, and the first byte is n *
        // 4 + 92.
        final int n4 = n3 * 3 + 2;
        n2 = 4 - n2 * 3;
        int n5 = n * 4 + 92;
        final byte[] encodedEntry = VersionComparator.encoded;
        final byte[] array = new byte[n4];
        int n6 = 0;
        final int n7 = n4 - 1;
        while (true) {
            array[n6] = (byte)n5;
            if (n6 == n7) {
                break;
            }
            // Each next byte is the previous one minus the table entry minus 46.
            n5 = n5 - encodedEntry[n2] - 46;
            ++n6;
            ++n2;
        }
        return new String(array, 0);
    }

    // Compares numerically when both segments are numbers, otherwise lexically.
    private static int compareSegments(final String segment1, final String segment2) {
        try {
            // "10" against "9" gives 1; if either segment is not an int, such as "9a", the lexical
            // order is used instead, and "10" sorts before "9a". Callers should rely only on the
            // sign, since compareTo can return any int.
            return Integer.compare(Integer.parseInt(segment1), Integer.parseInt(segment2));
        }
        catch (NumberFormatException ex) {
            return segment1.compareTo(segment2);
        }
    }
}
