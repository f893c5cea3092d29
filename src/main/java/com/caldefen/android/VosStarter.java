/*
 * Starts the VOS runtime through a shared VosWrapper. Each start method first tries a declared
 * method found by reflection under a decoded name, and falls back to the public startVOS. The
 * reflective attempt runs only when the device fingerprint hash is exactly 32 bytes. It passes
 * secondData, both int arrays and buffers, and returns its int result widened to long.
 */
package com.caldefen.android;

import android.content.Context;

import vkey.android.vos.VosWrapper;

public final class VosStarter {
    public final VosWrapper vos;
    private final static byte[] encodedBytes={8,104,-44,36,-26,-5,1,-16,39,-30,5,-3,-10,-6,13,27,-38,7,-10};

    public VosStarter(Context context){
        this.vos = VosWrapper.getInstance(context);
    }

    /**
     * The first byte comes from seed, the result is 14 - 11 * size bytes long, and each further
     * byte is the previous one minus table[index] minus 1, with index starting at 6 - 2 * offset.
     */
    private static String decodeString(int seed, int offset, int size) {
        byte[] table = encodedBytes;
        int index = 6 - offset * 2;
        int length = 14 - size * 11;
        int value = 103 - seed * 17;
        byte[] res = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            res[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                return new String(res, 0);
            }
            value = value - table[index] - 1;
            index++;
            pos = next;
        }
    }

    public final long startVosWithSizes(int firstSize, int secondSize, byte[] firstData, byte[] secondData, int[] firstValues, int[] secondValues, byte[][] buffers) {
        Class<?> intArrayClass = int[].class;
        byte[] fingerprint = this.vos.getDeviceFingerprintHashWithError();
        if (fingerprint != null && fingerprint.length == 32) {
            try {
                Class<?> vosClass = this.vos.getClass();
                // Any failure here lands in the catch: a missing method, an invocation error, or a
                // result that is null or not an Integer. The catch decodes a second name and
                // discards it, and control then reaches startVOS.
                int nameKey = encodedBytes[6] - 1;
                int intValue = (Integer) vosClass.getDeclaredMethod(
                        decodeString(nameKey, nameKey, nameKey).intern(),
                        byte[].class, intArrayClass, intArrayClass, byte[][].class)
                        .invoke(this.vos, secondData, firstValues, secondValues, buffers);
                return intValue;
            } catch (Exception e) {
                byte nameKey = encodedBytes[6];
                decodeString(nameKey, nameKey, nameKey).intern();
            }
        }
        // The fallback starts VOS with the caller's sizes.
        return this.vos.startVOS(firstSize, secondSize, firstData, secondData, firstValues, secondValues, buffers);
    }

    /**
     * Follows the same path as startVosWithSizes, but its fallback calls the startVOS overload
     * without sizes, and firstData is used only there.
     */
    public final long startVos(byte[] firstData, byte[] secondData, int[] firstValues, int[] secondValues, byte[][] buffers) {
        Class<?> intArrayClass = int[].class;
        byte[] fingerprint = this.vos.getDeviceFingerprintHashWithError();
        if (fingerprint != null && fingerprint.length == 32) {
            try {
                Class<?> vosClass = this.vos.getClass();
                int nameKey = encodedBytes[6] - 1;
                int intValue = (Integer) vosClass.getDeclaredMethod(
                        decodeString(nameKey, nameKey, nameKey).intern(),
                        byte[].class, intArrayClass, intArrayClass, byte[][].class)
                        .invoke(this.vos, secondData, firstValues, secondValues, buffers);
                return intValue;
            } catch (Exception e) {
                byte nameKey = encodedBytes[6];
                decodeString(nameKey, nameKey, nameKey).intern();
            }
        }
        return this.vos.startVOS(firstData, secondData, firstValues, secondValues, buffers);
    }
}
