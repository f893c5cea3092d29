package com.caldefen.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AES helpers: IV handling and the empty-array failure rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkCryptoTest {
    private static final byte[] KEY = key(32, 7);

    static byte[] key(int length, int seed) {
        byte[] key = new byte[length];
        for (int i = 0; i < length; i++) {
            key[i] = (byte) (seed + i * 13);
        }
        return key;
    }

    @Test
    public void encryptDecryptRoundTripsWithFreshIvAndFailsEmpty() {
        byte[] data = "a secret that spans more than one block".getBytes(StandardCharsets.UTF_8);
        byte[] first = CryptoHelper.encrypt(data, KEY);
        byte[] second = CryptoHelper.encrypt(data, KEY);
        assertArrayEquals(data, CryptoHelper.decrypt(first, KEY));
        assertArrayEquals(data, CryptoHelper.decrypt(second, KEY));
        assertFalse(Arrays.equals(Arrays.copyOf(first, 16), Arrays.copyOf(second, 16)));

        byte[] zeroIv = CryptoHelper.encryptWithZeroIv(data, KEY);
        assertArrayEquals(zeroIv, CryptoHelper.encryptWithZeroIv(data, KEY));
        byte[] framed = new byte[16 + zeroIv.length];
        System.arraycopy(zeroIv, 0, framed, 16, zeroIv.length);
        assertArrayEquals(data, CryptoHelper.decrypt(framed, KEY));

        assertEquals(0, CryptoHelper.decrypt(framed, key(32, 99)).length);
        assertEquals(0, CryptoHelper.decrypt(first, key(5, 1)).length);
        assertEquals(0, CryptoHelper.decrypt(new byte[15], KEY).length);
        assertEquals(0, CryptoHelper.encrypt(null, KEY).length);
    }
}
