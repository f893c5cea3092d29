/*
 * Encrypts and decrypts byte arrays through javax.crypto.Cipher, using a key and IV that the
 * caller supplies. The transformation and key algorithm names are not stored as text. Each call
 * rebuilds them from the shared encodedBytes table through decodeString. encrypt and decrypt take
 * the same steps and differ only in the cipher mode, and both catch every exception and return an
 * empty array instead.
 */
package com.caldefen.android;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
	
	/**
	 * Difference table read by decodeString; encrypt and decrypt also take their decode arguments
	 * from fixed entries of it, so changing any entry changes the names passed to Cipher and
	 * SecretKeySpec.
	 */
	private static final byte[] encodedBytes={87,77,66,73,-4,-14,48,1,-1,-1,-33,2,-15,-7,9,-4,-4,-14,-27,2,42,-47,-7,9,-4,-4,-14,36,-20,1,-1,20,-33,5,8,-16,30,-27,-17,-3,0,-5,-5,7,-4,-14,48,1,-1,-2,-41,11,-15,-7,9,-4};
	private static int fieldLen=87;

	/**
	 * Builds size + 3 characters: the first is seed + 65, and each next one is the previous minus
	 * table[index], with index starting at 44 - offset and rising by one, so size 2 reads four
	 * steps. The hibyte 0 String constructor turns each byte into a char from 0 to 255.
	 */
	private static String decodeString(int seed, int size, int offset) {
		int length = size + 3;
		int value = seed + 65;
		byte[] table = encodedBytes;
		int index = 44 - offset;
		byte[] res = new byte[length];
		int pos = -1;
		int last = length - 1;
		while (true) {
			pos++;
			res[pos] = (byte) value;
			if (pos == last) {
				return new String(res, 0).intern();
			}
			byte step = table[index];
			index++;
			value -= step;
		}
	}
	
    public static byte[] encrypt(byte[] raw, byte[] key, byte[] iv) {
    	try {
            byte[] table = encodedBytes;
            byte seed = table[40];
            int size = -table[38];
            Cipher cipher = Cipher.getInstance(decodeString(seed, size, size + 2));
            byte keySeed = table[40];
            SecretKeySpec skeySpec = new SecretKeySpec(key, decodeString(keySeed, keySeed, keySeed | 0x1c));
            // A key or IV that the cipher rejects throws here and lands in the catch, which
            // returns an empty array instead of propagating the error.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(raw);
        } catch (Exception e) {
            int seed = fieldLen & 0x3b;
            byte[] table = encodedBytes;
            decodeString(seed, table[33], 26);
            decodeString(32, table[51] - 1, table[40]);
            return new byte[0];
        }
    }
    
    public static byte[] decrypt(byte[] encrypted, byte[] key, byte[] iv) {
    	try {
            byte[] table = encodedBytes;
            byte seed = table[40];
            int size = -table[38];
            Cipher cipher = Cipher.getInstance(decodeString(seed, size, size + 2));
            byte keySeed = table[40];
            SecretKeySpec skeySpec = new SecretKeySpec(key, decodeString(keySeed, keySeed, keySeed | 0x1c));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            int seed = fieldLen & 0x3b;
            byte[] table = encodedBytes;
            decodeString(seed, table[33], 26);
            int size = table[51] - 1;
            decodeString(32, size, size << 2);
            return new byte[0];
        }
    }
}
