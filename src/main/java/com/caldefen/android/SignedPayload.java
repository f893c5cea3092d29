package com.caldefen.android;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class SignedPayload {
	private static final byte[] keyBytes = {
	113, -68, -67, 106, 6, -14, 22, 7, -79, 84, -4, -65, 73, 2, 24, -14, -34, -21, -4, 5, 18, -9, 20, -53, -21, 40, 14, 0, 15, -17, 22, -8, -12, 18, 6,
	-5, 11, 4, -47, -21, 24, -3, -2, 14, 12, -84, 73, 2, 24, -10, -38, -21
	};

	// Builds a string from the deltas stored in keyBytes
	private final static String decode(int keyIndex, int offset, int skew){
		// Output length is keyIndex + 1. The first char is 46 + skew, and each later char adds
		// keyBytes[offset + 5 + i] - 5.
		int s = offset + 4;
		int len = (keyIndex + 1), k = 46 + skew;
		byte[] chars = new byte[len];
		for(int i = 0; ; i++){
			s++;
			chars[i] = (byte)k;
			if (i == len - 1) {
				return new String(chars, 0).intern();
			}
			k += (keyBytes[s]) - 5;
		}
	}

	public String header;
	public byte[] payload;
	private long timestamp;
	private int dataLength;

	/**
	 * The last two input bytes are cut off before base64 decoding. The little-endian layout is
	 * four unsigned single bytes, an 8-byte timestamp and a 4-byte dataLength, which together make
	 * 16 bytes. Example: 100 decoded bytes with dataLength 20 give a 64-byte payload taken from
	 * index 36. Input that is too short throws BufferUnderflowException, and a dataLength larger
	 * than the remaining bytes makes the array size negative.
	 */
	public SignedPayload(byte[] reducedData) throws VGException {
		final byte[] signedPayload = CryptoHelper.base64Decode(Arrays.copyOfRange(reducedData, 0, reducedData.length - (1 + 1)));
		final ByteBuffer buffer = ByteBuffer.wrap(signedPayload);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		final int major = (buffer.get() & 0xff);
		final String majorManStr = decode(keyBytes[27], keyBytes[27]|27, keyBytes[27]);
		final int minor = (buffer.get() & 0xff);
		final String minorManStr = decode(keyBytes[27], keyBytes[27]|27, keyBytes[27]);
		final int manufacturer = (buffer.get() & 0xff);
		final String manManStr = decode(keyBytes[27], keyBytes[27]|27, keyBytes[27]);
		final int model = (buffer.get() & 0xff);
		// The four values are joined with the same decoded separator between each pair.
		header = major + majorManStr + minor + minorManStr + manufacturer + manManStr + model;
		timestamp = buffer.getLong();
		dataLength = buffer.getInt();
		payload = new byte[(signedPayload.length) - (8+8) - dataLength];
		System.arraycopy((signedPayload), (8+8) + dataLength, payload, 0, payload.length);
		// the decoded strings below are not used
		decode(keyBytes[7], keyBytes[22], keyBytes[14]);
		final int tagLength = 0 - keyBytes[31];
		decode(tagLength, tagLength | 0x13, keyBytes[12] - 1);
		decode(keyBytes[7], keyBytes[22], keyBytes[14]);
		decode(keyBytes[44], 35, 55);
		decode(keyBytes[7], keyBytes[22], keyBytes[14]);
		decode(keyBytes[7], keyBytes[26] - 1, 0 - keyBytes[11]);
		decode(keyBytes[7], keyBytes[22], keyBytes[14]);
		final int lastOffset = keyBytes[27] - 1;
		decode(keyBytes[26], lastOffset, lastOffset & 0x45);
		decode(keyBytes[7], keyBytes[22], keyBytes[14]);
		new String(Utility.decompress(payload));
	}

}
