/*
 * Collects each installed accessibility service whose package the PackageChecker does not report
 * as trusted, together with its installer package and whether it is currently enabled. If any such
 * service is found, it broadcasts the list as a JSON array string inside a local Intent. One
 * shared instance is used, and a running flag stops a second scan from starting while one is in
 * progress. Results reach other code only through LocalBroadcastManager, since the scan method
 * returns nothing.
 */
package com.caldefen.android;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityManager;

import com.caldefen.android.vguard.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccessibilityScanner {
	private static AccessibilityScanner instance;

	private AccessibilityScanner() {
		this.running = false;
	}

	/**
	 * Creates the single instance lazily; the method is synchronized so two threads calling it for
	 * the first time at once get the same object.
	 */
	public static synchronized AccessibilityScanner getInstance() {
		if (instance == null) {
			instance = new AccessibilityScanner();
		}
		return instance;
	}
	
	/**
	 * Guards sendServiceList against overlapping scans; it is tested and set under the instance
	 * lock and cleared at the end of a scan.
	 */
	private volatile boolean running;
	/**
	 * A caller that arrives while a scan is running returns at once without waiting and without
	 * any broadcast.
	 */
	public final void sendServiceList(Context context) {
		synchronized (this) {
			if (running) {
				return;
			}
			running = true;
		}
        List<KeyValuePair> risk = new ArrayList<>();
		final PackageChecker packageChecker = PackageChecker.getInstance(context);
		final AccessibilityManager am = (AccessibilityManager) context.getSystemService(decodeString(lookupBytes[126] + 1, lookupBytes[34], lookupBytes[5]));

		final List<AccessibilityServiceInfo> installedServices = am
                .getInstalledAccessibilityServiceList();

		// Passing -1 sets every feedback-type bit, so enabled services of any feedback kind are
		// returned.
		final List<AccessibilityServiceInfo> enabledServices = am
                .getEnabledAccessibilityServiceList(-1);

		for (AccessibilityServiceInfo info : installedServices) {
			String packageName = info.getResolveInfo().serviceInfo.packageName;
			final String installerPackage = packageChecker.getInstallerPackage(packageName);
			decodeString(67, lookupBytes[28], 156);
			decodeString(lookupBytes[43], lookupBytes[31], 179);

			// Trusted packages are skipped before a pair is built, so they never appear in the
			// broadcast.
			if (packageChecker.isTrusted(packageName)) {
				decodeString(lookupBytes[126] + 1, lookupBytes[43], lookupBytes[43] | 0x99);
				decodeString(lookupBytes[43], lookupBytes[14], 134);
				continue;
			}
			// The package name becomes the key, the installer package the value, and the flag
			// records whether this installed service is also in the enabled list; these three
			// become the fields of one JSON object.
			KeyValuePair pair = new KeyValuePair(
                    packageName,
                    installerPackage,
                    enabledServices.contains(info)
			);
			decodeString(lookupBytes[3] - 1, -lookupBytes[122], -lookupBytes[122] | 0x90);
			decodeString(lookupBytes[43], lookupBytes[14], 121);
			risk.add(pair);
		}
		// An empty result sends no Intent at all, so listeners receive nothing rather than an
		// empty array.
		if (!risk.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			for (KeyValuePair keyValuePair : risk) {
				JSONObject jsonObject = new JSONObject();
				// A JSONException drops only this entry; the remaining services are still added to
				// the array.
				try {
					jsonObject.put(decodeString(48, lookupBytes[11], 237), keyValuePair.key);
					jsonObject.put(decodeString(lookupBytes[51] + 1, lookupBytes[31], 164), keyValuePair.value);
					jsonObject.put(decodeString(lookupBytes[152] + 1, -lookupBytes[118], lookupBytes[195]), keyValuePair.enabled);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
				}
			}
			Intent intent = new Intent(decodeString(lookupBytes[143], -lookupBytes[50], 42));
			intent.putExtra(decodeString(lookupBytes[143], lookupBytes[66] + 1, 194), jsonArray.toString());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		// Clearing the flag lets a later call run a new scan.
		running = false;
	}

	private static final byte[] lookupBytes = new byte[] {
			104, -72, 81, 37, 1, -1, 1, 13, -1, -11,
			-8, 6, 2, -4, 10, 4, 1, -1, 1, 13,
			-1, -11, -8, 6, 2, -4, 10, 4, 5, -16,
			-12, 12, -6, -5, 9, -1, -11, 5, -2, 16,
			-27, 8, -14, 0, 9, -8, -2, -12, -7, 19,
			-76, 50, 12, -11, 13, -4, -7, -6, -55, 71,
			-16, 13, -21, 16, -15, -55, 39, -16, 13, -21,
			16, -15, 26, -13, -11, -6, 0, 6, 2, -15,
			2, 0, -2, 26, -31, 14, -1, 14, -9, -15,
			10, -13, 22, -31, 1, -1, 1, 13, -1, -11,
			-8, 6, 2, -4, 10, 4, 5, -16, -12, 12,
			-6, -5, 9, -1, -11, 5, -2, 16, -28, 0,
			14, -16, -3, 16, -16, -2, 64, 17, -84, 82,
			-11, -6, 0, 6, 2, -15, 2, 0, -2, 70,
			7, 4, -85, 86, -16, 0, 10, -16, 6, -4,
			9, 0, 32, 14, -16, -3, 16, -85, 14, -1,
			-81, 4, -4, -3, 7, -3, 4, -8, -72, -5,
			5, -4, -16, 1, 25, -23, 4, 4, 0, -20,
			10, -1, -8, -2, 72, 4, 4, 0, -20, 10,
			-1, -8, -2, -69, 69, 11, -4, -3, -78, -12,
			-7, 19, -76, 50, 12, -11, 13, -4, -7, -6,
			-55, 71, -16, 13, -21, 16, -15, -55, 39, -16,
			13, -21, 16, -15, 26, -13, -11, -6, 0, 6,
			2, -15, 2, 0, -2, 26, -14, -14, 13, 1,
			-10, 7, -16, 1, 7, -11, 5, -3, 25, -23,
			-6,

	};

	// Rebuilds an interned string from the delta-encoded lookup table
	private static String decodeString(int delta, int len, int index) {
		int src_pos = index+4,
				char_value = delta+32,
				str_len = len+4,
				dpos = 0;
		byte[] dst = new byte[str_len];
		do {
			dst[dpos++] = (byte) char_value;
			if (dpos==str_len) return new String(dst,0).intern();
			char_value += lookupBytes[++src_pos] + 1;
		} while (true);
	}
}
