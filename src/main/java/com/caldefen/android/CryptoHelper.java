package com.caldefen.android;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

public class CryptoHelper {
	String label;
	int timeout;
	int limit;
	boolean debug;
	String prefix;
    final Context context;

	public CryptoHelper(Context context){
		this.label = "";
		this.timeout = 0;
		this.limit = 0;
		this.prefix = "";
		this.context = context;
	}

    public synchronized static byte[] base64Decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	public synchronized static byte[] encrypt(byte[] data, byte[] sessionKey) {
		if (data == null || sessionKey == null) {
			return new byte[0];
		}

		byte[] iv = generateIv();
		byte[] encrypted = AesCipher.encrypt(data, sessionKey, iv);
		byte[] result = new byte[encrypted.length + 16];
		System.arraycopy(iv, 0, result, 0, 16);
		System.arraycopy(encrypted, 0, result, 16, encrypted.length);
		return result;
	}

	public synchronized static String base64Encode(byte[] data) {
		byte[] result = Base64.encode(data, Base64.DEFAULT);
		return (new String(result)).trim().intern();
	}

	public synchronized static byte[] generateIv() {
		Bootstrap.initialize();
		SecureRandom random = new SecureRandom();
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		return iv;
	}

	public synchronized static byte[] decrypt(byte[] data, byte[] sessionKey) {
		if (data != null && data.length >= 16 && sessionKey != null) {
			byte[] iv = new byte[16];
			byte[] encrypted = new byte[data.length - 16];
			System.arraycopy(data, 0, iv, 0, 16);
			System.arraycopy(data, 16, encrypted, 0, encrypted.length);
			return AesCipher.decrypt(encrypted, sessionKey, iv);
		}
		return new byte[0];
	}

	public synchronized static byte[] encryptWithZeroIv(byte[] data, byte[] sessionKey) {
		if (data == null || sessionKey == null) {
			return new byte[0];
		}

		byte[] iv = new byte[16];
		return AesCipher.encrypt(data, sessionKey, iv);
	}

	public ScheduleConfig build() {
		return new ScheduleConfig(this, (byte) 0);
	}

	public CryptoHelper setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public CryptoHelper setLabel(String label) {
		this.label = label;
		return this;
	}

	public CryptoHelper setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public CryptoHelper setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public CryptoHelper setPrefix(String prefix) {
		this.prefix = prefix;
		return this;
	}
}
