/*
 * Maps a 4-byte seed read from a file onto a range between two bounds. randomFraction calls
 * readSeed, which rebuilds the file path from the byte table on every call, opens the file and
 * returns its first int, or 0 if reading fails.
 */
package com.caldefen.android;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RandomSeedProvider {

    private static final byte[] encodedBytes={106,-94,-17,-48,-53,-1,-17,71,-70,3,17,-13,10,-11,2};

    private RandomSeedProvider() {
    }

    /**
     * The result is start + (end - start) * |seed| / 2147483648, so seed 1073741823 gives about
     * halfway. An unreadable file gives start.
     */
    public static double randomFraction(double start, double end) {
        // Widening to long before Math.abs keeps Integer.MIN_VALUE from staying negative; its
        // magnitude 2147483648 gives exactly end, so results run from start to end inclusive.
        return start + (end - start) * (Math.abs((long) readSeed()) / 2.147483648E09);
    }

    private static int readSeed() {
        byte offset = encodedBytes[5];
        int size = offset + 1;
        File file = new File(decodeString(size, size, offset).intern());
        try (DataInputStream is = new DataInputStream(new FileInputStream(file))) {
            // readInt takes the first four bytes big-endian; a shorter file throws EOFException,
            // an IOException, so the seed becomes 0.
            return is.readInt();
        } catch (IOException ioE) {
            return 0;
        }
    }

    /**
     * Each output byte is the previous one minus the next table entry, kept to its low 8 bits.
     */
    private static String decodeString(int size, int seed, int offset) {
        int value = seed * 2 + 47;
        int length = size * 2 + 12;
        byte[] table = encodedBytes;
        int index = offset + 4;
        byte[] res = new byte[length];
        int pos = -1;
        int last = length - 1;
        while (true) {
            pos++;
            res[pos] = (byte) value;
            index++;
            if (pos == last) {
                return new String(res, 0);
            }
            value -= table[index];
        }
    }
}
