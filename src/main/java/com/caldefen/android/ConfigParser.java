package com.caldefen.android;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigParser extends org.json.JSONObject {
	private static Hashtable hostMap;
	private static final byte[] encoded = {72, -69, 114, -65, -20, 4, 27, -38, 10, -13, -75, -7, -8, 3, 77, -78, -5, -2, 2,
			-12, 3, 9, -13, 6, 5, 34, -49, -2, 2, 1, 4, 0, -21, 9, -8, -1, 38, -37, -5, 5, -16, 40, -39, 27, -38, 14,
			-16, -3, 9, -8, -1, 9, -13, 6, 5, 16, -34, 5, 29, -30, -12, 4, 10, -21, 15, -7, -11, 1, -9, 12, -15, 12,
			-19, 12, -8, 10, 17, -23, -6, 6, 23, -31, -6, 2, -13, -22, -1, 3, 28, -38, 10, -13, 41, -39, -8, 13, -15,
			-6, 19, -13, -13, -2, -5, -10, 33, -32, -5, 0, -3, 13, -1, 15, -30, -8, 1, 13, -4, -16, -8, 10, 31, -37, -7,
			11, -13, 29, -26, -16, -2, 16, -8, 0, -9, -6, -3, -5, -7, 5, 0, -15, 0, -4, 7, -7, -8, -8, 10, 36, -49, -2,
			2, 1, 4, 0, -21, 9, -8, -1, 38, -37, -5, 5, -16, 40, -39, 27, -38, 14, -16, -3, 9, -8, -1, -37, -2, 2, -12,
			3, 78, -67, -13, -8, 11, 2, -5, -23, 87, -69, -14, -1, -8, 17, -10, -7, -7, 81, -8, 10, 32, -43, 11, -3,
			-12, 5, 23, -37, 10, 0, -21, 9, -8, -1, 25, -20, -17, -2, 9, -7, 5, -14, -8, 10, 30, -32, -12, 39, -33, -11,
			9, -4, 1, -21, 17, 12, -40, 9, 9, 30, -39, 1, 0, -10, 32, -39, -8, 13, -15, -6, 19, -13, -37, -2, 2, -12, 3,
			78, -70, -13, 8, -16, 3, 69, -79, 82, -69, -14, -1, -8, 17, -10, -7, -7, 81, -20, 4, 30, -25, -21, 2, -21,
			2, 13, -15, 2, 11, -13, 74, -72, -11, -5, 3, 49, 24, -2, 5, 41, -45, 5, -15, -4, 48, -57, 7, 13, -20, -2, 0,
			-5, 0, -3, 34, -30, 9, -26, 4, -3, 3, -5, 11, 34, -47, 8, -16, 1, 4, 3, -9, -6, -3, 82, -72, -14, 1, 0, 75,
			-87, 1, 4, 48, 24, 9, -13, 6, 5, 30, -43, 11, -3, -12, 5, 23, -37, 10, 0, -21, 9, -8, -1, 25, -20, -17, -2,
			9, -7, 5, -14, 9, -13, 6, 5, 15, -23, -6, 6, 23, -31, -6, 2, -13, -3, -3, 3, -22, 7, -10, 82, -82, -1, -5,
			-4, 82, -72, -14, 1, 0, 75, -87, 1, 4, 48, 24, -20, 4, 29, -30, 9, -13, 6, 5, 34, -45, 5, -15, -4, 13, -16,
			18, -19, 12, 26, -27, -15, 8, -10, 5, 15, -22, -12, 11, 2, -21, 34, -33, 1, 1, 4, -24, -2, -2, -2, -2, -2,
			-2, -2, -2, -2, 9, -13, 6, 5, 28, -32, -12, 39, -33, -11, 9, -4, -36, 1, 7, -5, -5, 5, -4, 1, -7, 3, 10,
			-14, 1, 74, -72, -14, 1, 0, 75, -87, 1, 4, 48, 24, -2, 5, -9, -14, -2, 2, -5, 55, 9, -2, 9, -13, 6, 5, 29,
			-37, -7, 11, -13, 29, -26, -16, -2, 16, -8, 0, 4, -22, 61, 24, -8, 10, 32, -53, 6, 5, -11, -9, 51, -31, -21,
			13, -1, -5, -4, 82, -72, -14, 1, 0, 75, -87, 1, 4, 48, 24, -8, 10, 18, -34, 5, 29, -30, -12, 4, 10, -21, 15,
			-7, 7, -72, -11, -5, 80, 9, -13, 6, 5, 30, -53, 6, 5, -11, -9, 51, -31, -21, 13, 3, 10, 1, -21, 13, 32, -39,
			1, 0, -10, 32, -39, -8, 13, -15, -6, 19, -13, 9, -13, 6, 5, 31, -39, -12, 16, -3, -12, 5, 9, -13, 6, 5, 19,
			-36, 1, 7, -5, -5, 5, 14, -29, 10, 1, -21, 13, -37, -2, -7, -7, 5, 69, -69, -4, -15, -4, 82, -10, 9, -13, 6,
			5, 33, -44, -1, 27, -25, -17, -5, 6, -5, 5, -3, 1, -21, 12, -2, -4, -7, 5, 69, -85, 12, 0, -20, 1, 11, 0,
			-11, 1, -9, 12, -15, 12, -19, 12, 66, -50, -33, 1, 1, 4, -24, 87, -73, -7, -5, 11, -1, -13, 39, -46, -3,
			-11, 39, -19, -20, -3, 13, 41, 24, 9, -13, 6, 5, 18, -38, 10, -13, -8, 10, 21, -36, 1, 7, -5, -5, 5, 14,
			-29, 10, 1, -21, 13, -39, -1, -2, 9, -7, 5, 69};
	private static int seed = 42;

	private ConfigParser(String data) throws JSONException {
		super(data);
	}

	public static ConfigParser parse(String data) throws JSONException {
		ConfigParser appConfig = new ConfigParser(data);

		JSONArray montageHosts = appConfig.getJSONArray(decode(232, encoded[13], encoded[31]));
		ConfigParser.hostMap = new Hashtable();
		for (int i = 0; i < montageHosts.length(); ++ i) {
			JSONObject host = montageHosts.getJSONObject(i);
			String key = host.getString(decode(582, encoded[45], encoded[31])).toLowerCase(Locale.ENGLISH).intern();

			try {
				decode(256, encoded[36], encoded[13]);
				decode(277, encoded[14] - 1, encoded[23]);
				decode(256, encoded[36], encoded[13]);
				decode(206, encoded[123], encoded[29]);
				URL url;
				if (key.startsWith(decode(229, encoded[45], encoded[5]))) {
					url = new URL(key);
				} else {
					url = new URL(decode(229, encoded[45], encoded[5]) + key);
				}
				decode(256, encoded[36], encoded[13]);
				decode(388, encoded[45], encoded[123]);
				url.getHost();
				decode(256, encoded[36], encoded[13]);
				decode(seed | 0x94, encoded[23], encoded[123]);
				url.getPort();
				decode(256, encoded[36], encoded[13]);
				decode(335, encoded[416], encoded[98]);
				url.getDefaultPort();
				decode(256, encoded[36], encoded[13]);
				decode(seed | 0xd0, encoded[23], encoded[64]);
				url.getProtocol();
				decode(256, encoded[36], encoded[13]);
				decode(435, encoded[76], encoded[123]);
				url.toExternalForm();
				decode(256, encoded[36], encoded[13]);
				decode(277, encoded[14] - 1, encoded[23]);
				key = url.getHost().intern();
			} catch (MalformedURLException ignored) {
				decode(256, encoded[36], encoded[13]);
				decode(256, encoded[36], encoded[13]);
			}
			if (ConfigParser.hostMap.containsKey(key)) {
				decode(256, encoded[36], encoded[13]);
				decode(541, seed, -encoded[4]);
				List list = (List) ConfigParser.hostMap.get(key);
				list.add(host.getString(decode(579, encoded[55], encoded[142])).intern());
				decode(256, encoded[36], encoded[13]);
				decode(98, -encoded[515], encoded[21]);
				decode(163, encoded[14], encoded[18]);
			} else {
				decode(256, encoded[36], encoded[13]);
				decode(464, seed, -encoded[4]);
				List list = new ArrayList();
				list.add(host.getString(decode(579, encoded[55], encoded[142])).intern());
				decode(256, encoded[36], encoded[13]);
				decode(98, -encoded[515], encoded[21]);
				decode(163, encoded[14], encoded[18]);
				ConfigParser.hostMap.put(key, list);
				decode(256, encoded[36], encoded[13]);
				decode(encoded[31], encoded[36], encoded[5]);
				decode(704, encoded[186] - 1, encoded[258]);
			}

		}

		AppConfig.hostMap = ConfigParser.hostMap;
		if (!appConfig.isNull(decode(648, encoded[98], encoded[24]))) {
			AppConfig.overrideValue = appConfig.getString(decode(648, encoded[98], encoded[24])).intern();
			decode(256, encoded[36], encoded[13]);
			decode(encoded[0], encoded[416], -encoded[681]);
			String current = AppConfig.currentValue;
		}

		AppConfig.label = appConfig.getString(decode(176, encoded[21], encoded[8])).intern();
		AppConfig.title = appConfig.getString(decode(202, encoded[21], encoded[21])).intern();
		AppConfig.tag = appConfig.getString(decode(seed | 0x1c4, encoded[21], encoded[142])).intern();
		AppConfig.marker = appConfig.getString(decode(640, encoded[21], encoded[258])).intern();
		AppConfig.origin = appConfig.getString(decode(313, -encoded[4], encoded[29])).intern();
		AppConfig.target = appConfig.getString(decode(710, -encoded[4], encoded[13])).intern();
		AppConfig.source = appConfig.getString(decode(441, -encoded[4], encoded[13])).intern();
		AppConfig.scope = appConfig.getString(decode(569, encoded[21], encoded[212])).intern();
		AppConfig.realm = appConfig.getString(decode(518, encoded[21], encoded[701])).intern();
		AppConfig.domain = appConfig.getString(decode(encoded[64], encoded[21], encoded[69])).intern();
		AppConfig.region = appConfig.getString(decode(596, encoded[21], encoded[123])).intern();
		AppConfig.channel = appConfig.getString(decode(309, encoded[18], encoded[23])).intern();
		AppConfig.category = appConfig.getString(decode(693, encoded[18], encoded[6])).intern();
		AppConfig.profile = appConfig.getString(decode(seed | 0x54, encoded[18], encoded[258])).intern();
		AppConfig.policy = appConfig.getString(decode(374, encoded[18], encoded[80])).intern();
		AppConfig.mode = appConfig.getString(decode(158, encoded[18], encoded[123])).intern();
		AppConfig.level = appConfig.getString(decode(268, encoded[18], encoded[21])).intern();
		AppConfig.format = appConfig.getString(decode(encoded[2] + 1, encoded[18], encoded[45])).intern();
		AppConfig.locale = appConfig.getString(decode(encoded[80], encoded[18], encoded[24])).intern();
		AppConfig.variant = appConfig.getString(decode(222, encoded[18], encoded[95])).intern();
		AppConfig.flavor = appConfig.getString(decode(663, encoded[18], encoded[69])).intern();
		AppConfig.edition = appConfig.getString(decode(348, encoded[18], encoded[8])).intern();
		if(appConfig.has(decode(614, encoded[701], encoded[64]))) {
			AppConfig.applyValue(appConfig.getString(decode(614, encoded[701], encoded[64])).intern());
		} else if(appConfig.has(decode(408, encoded[18], encoded[76]))) {
			AppConfig.applyValue(appConfig.getString(decode(408, encoded[18], encoded[76])).intern());
		}

		if(appConfig.has(decode(484, encoded[416], encoded[76]))) {
			AppConfig.extraValue = appConfig.getString(decode(484, encoded[416], encoded[76])).intern();
		}
		if(appConfig.has(decode(144, encoded[29], encoded[64]))){
			AppConfig.auxiliaryValue = appConfig.getString(decode(144, encoded[29], encoded[64])).intern();
		}

		AppConfig.resetFlag = false;
		if(appConfig.has(decode(300, encoded[31], -encoded[4]))) {
			AppConfig.optionFlag = appConfig.getBoolean(decode(300, encoded[31], -encoded[4]));
		}
		if(appConfig.has(decode(421, encoded[13], encoded[8]))) {
			AppConfig.extraFlag = appConfig.getBoolean(decode(421, encoded[13], encoded[8]));
		}

		if(appConfig.has(decode(encoded[186] - 1, encoded[18], encoded[123]))) {
			AppConfig.noteValue = appConfig.getString(decode(encoded[186] - 1, encoded[18], encoded[123])).intern();
		}
		if(appConfig.has(decode(629, encoded[701], encoded[69]))) {
			// configured in seconds, stored in milliseconds
			AppConfig.intervalMillis = appConfig.getInt(decode(629, encoded[701], encoded[69])) * 1000;
		}

		return appConfig;
	}

	// Decodes an obfuscated string from the encoded table.
	private static String decode(int start, int offset, int length) {
		int index = 713 - start;
		int size = length + 4;
		int value = 118 - offset;
		byte[] bs = new byte[size];
		int pos = 0;
		while (true) {
			bs[pos] = (byte) value;
			if (++pos == size) {
				return new String(bs, 0).intern();
			}
			index++;
			value = value - encoded[index] - 2;
		}
	}
}
