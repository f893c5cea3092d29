package com.caldefen.android;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * One-time start of the random source that {@link CryptoHelper} draws its IVs from: once per
 * process, before the first IV, it checks that two fresh SecureRandom instances do not give the
 * same bytes (a badly seeded platform generator repeats IVs across instances) and refuses to go on
 * if they do.
 */
final class Bootstrap {
	private static boolean checked;

	private Bootstrap() {
	}

	static synchronized void initialize() {
		if (checked) {
			return;
		}
		final byte[] first = new byte[16];
		final byte[] second = new byte[16];
		new SecureRandom().nextBytes(first);
		new SecureRandom().nextBytes(second);
		if (Arrays.equals(first, second)) {
			throw new SecurityException("SecureRandom repeats its output");
		}
		checked = true;
	}
}
