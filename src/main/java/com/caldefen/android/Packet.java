package com.caldefen.android;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class Packet {
	private static final byte[] encoded = {16, 97, -10, -51, 9, 0, -13, 14, -15, 58, 26, 13, -7, 7, 4, -18, 14, 69, -68, 3,
			-19, 15, 43, 26, -13, 60, 26, 1, 14, 25, -11, -4, 57, 26, 6, -20, 63, 26, 17, -13, -1, 10, -6, 1, 52, 26,
			-22, 2, -7, 13, -19, -1, 3, 13};
	private static int seed = 40;

	public String version;
	public byte type;
	private long timestamp;
	private int payloadLength;
	private byte[] iv = new byte[16];
	public byte[] sessionKey;
	public byte[] payload;

	private JSONObject json;

	public Packet(byte[] data) throws VGException {
		data = CryptoHelper.base64Decode(Arrays.copyOfRange(data, 0, data.length - 2));
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			sessionKey = new byte[32];

			version = (buffer.get() & 0xff) + decode(72, encoded[21], encoded[5]) + (buffer.get() & 0xff) + decode(72, encoded[21], encoded[5]) + (buffer.get() & 0xff) + decode(72, encoded[21], encoded[5]) + (buffer.get() & 0xff);
			type = buffer.get();
			timestamp = buffer.getLong();
			buffer.get(sessionKey);
			payloadLength = checkedLength(buffer.getInt(), 49, data.length);
			System.arraycopy(data, payloadLength + 49, iv, 0, iv.length);
			payload = new byte[data.length - (payloadLength + 49)];
			System.arraycopy(data, payloadLength + 49, payload, 0, payload.length);

		} catch(ArrayIndexOutOfBoundsException e) {
			// Fall back to the layout with a 48-byte session key
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			sessionKey = new byte[48];

			version = (buffer.get() & 0xff) + decode(72, encoded[21], encoded[5]) + (buffer.get() & 0xff) + decode(72, encoded[21], encoded[5]) + (buffer.get() & 0xff) + decode(72, encoded[21], encoded[5]) + (buffer.get() & 0xff);
			type = buffer.get();
			timestamp = buffer.getLong();
			buffer.get(sessionKey);
			payloadLength = checkedLength(buffer.getInt(), 65, data.length);
			System.arraycopy(data, payloadLength + 65, iv, 0, iv.length);
			payload = new byte[data.length - (payloadLength + 65)];
			System.arraycopy(data, payloadLength + 65, payload, 0, payload.length);
		}

		decode(seed - 5, encoded[5], encoded[5] | 8);
		decode(encoded[5], encoded[5] | 8, encoded[5] | 8);
		decode(seed - 5, encoded[5], encoded[5] | 8);
		decode(encoded[13], encoded[21], encoded[19]);
		decode(seed - 5, encoded[5], encoded[5] | 8);
		decode(encoded[14], seed - 5, encoded[11]);
		decode(seed - 5, encoded[5], encoded[5] | 8);
		int negated = -encoded[30];
		decode(negated, negated + 1, encoded[14]);
		new String(Utility.encode(sessionKey));
		decode(seed - 5, encoded[5], encoded[5] | 8);
		decode(encoded[13], seed + 2, encoded[13]);
		decode(seed - 5, encoded[5], encoded[5] | 8);
		decode(encoded[11], -encoded[46], encoded[19]);
		new String(Utility.encode(iv));
	}

	private static int checkedLength(int length, int headerSize, int dataLength) {
		if (length < 0 || length > dataLength - headerSize - 16) {
			throw new ArrayIndexOutOfBoundsException(length);
		}
		return length;
	}

	// Decodes an obfuscated string from the encoded table.
	private static String decode(int start, int offset, int length) {
		int value = 118 - start;
		int index = 46 - offset;
		int size = length + 1;
		byte[] bs = new byte[size];
		int last = size - 1;
		int pos = 0;
		while (true) {
			bs[pos] = (byte) value;
			if (pos == last) {
				return new String(bs, 0).intern();
			}
			byte step = encoded[index];
			pos++;
			value -= step;
			index++;
		}
	}

	public final JSONObject decryptJson(byte[] sessionKey) {
		byte[] jsonData = CryptoHelper.decrypt(payload, sessionKey);
		try {
			json = new JSONObject(new String(jsonData, decode(33, -encoded[20], encoded[14])));
		} catch(JSONException | UnsupportedEncodingException ignored) {
			decode(seed - 5, encoded[5], encoded[5] | 8);
			decode(seed - 5, encoded[5], encoded[5] | 8);
		}

		return json;
	}
}
