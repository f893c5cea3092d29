/*
 * Handles the permission result during initialization. Under a lock on VGuardCore.class it submits
 * an InitTask to a new AsyncRunner. If the submission is rejected, a RetryTask is posted on the
 * main thread after the builder's wait time, as long as the shared VGuardCore.retryCount stays
 * within the builder's retry limit. Past that limit, and on any other exception, the error goes to
 * VGuardCore.handleInitError.
 */
package com.caldefen.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.vguard.VGuardFactory;

import java.util.concurrent.RejectedExecutionException;

final class InitPermissionListener implements VGuardCore.PermissionListener {
	final VGuardFactory.Builder builder;
	final Context context;

	InitPermissionListener(VGuardFactory.Builder builder, Context context) {
		this.builder = builder;
		this.context = context;

	}

	@Override
	public final void onPermissionResult(PermissionResponse permission, String cause) {
		try {
			synchronized (VGuardCore.class) {

				decodeString(-table[20], -table[5],
						table[7]).intern();
				decodeString(table[34], -table[17],
						table[6]).intern();

				this.builder.getRetriesTime();
				Runnable init = new InitTask(this,permission,cause);
				new AsyncRunner().submit(init);
			}

		} catch (RejectedExecutionException e) {

			decodeString(-table[20], -table[5],
					table[7]).intern();
            decodeString(table[13],table[34],
                    table[34]).intern();

            // The count is incremented before the check. With a limit of 3, rejections one to
            // three schedule a retry, and the fourth reports an error.
            if (++VGuardCore.retryCount <= this.builder.getRetriesTime()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new RetryTask(this), this.builder.getRetriesWaitTime());
                return;
            }
            VGuardCore.handleInitError(this.context, e);
        } catch (Exception e) {

            VGuardCore.handleInitError(this.context, e);
        } finally {

            // Runs on every path, including the early return after a retry is scheduled.
            VGuardCore.integrityChecker.finish();
        }
    }

    private static final byte[] table = {63, 45, -69, 64, 12, -16, 1, 8, 3, -15, 82, 14, -47, 19, -18, 13, 22, -21, -14, 12, -7, 1, -14, 14, 19, -19, -16, -2, 4, 42, -52, 18, 1, -19, 0, 4, -4, 81, -72, -9, -6, 83, -83, 12, -6, 4, 1, -18, 14, 0, 67};

    // Decodes an obfuscated string from the table.
    private static String decodeString(int _b1, int _b2, int _b3) {
        int b1 = _b1 + 4;
        int b2 = 118 - _b3 * 4;
        int b3 = 29 - _b2;
        byte[] buf0 = table;
        byte buf[] = new byte[b3];

        for (int pos = 0; pos != b3; ) {
            buf[pos++] = (byte) b2;
            if (pos == b3) break;
            b2 = b2 - buf0[b1++] - 1;
        }

        return new String(buf, 0);
    }
}
