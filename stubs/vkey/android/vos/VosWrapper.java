/*
 * Stand-in for VOS, the native secure virtual OS that the SDK starts on the device. It answers
 * start, stop and lock with result codes (settable by a test's own call), gives a fixed-size device
 * fingerprint and a crypto mode, and records what is logged through it, with its flag.
 */
package vkey.android.vos;

import android.content.Context;

import com.caldefen.vos.vslogger.LogLevel;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class VosWrapper {
    private static VosWrapper instance;

    public String loggerBaseUrl;
    public long startResult = 0;
    public boolean started;
    public int lockCount;
    public int[] startSizes;
    public final List<String> logged = new ArrayList<>();

    public static synchronized VosWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new VosWrapper();
        }
        return instance;
    }

    public void setLoggerBaseUrl(String url) {
        this.loggerBaseUrl = url;
    }

    public long startVOS(byte[] firmware, byte[] profile, int[] values, int[] lengths, byte[][] out) {
        return startVOS(0, 0, firmware, profile, values, lengths, out);
    }

    public long startVOS(int firstSize, int secondSize, byte[] firmware, byte[] profile, int[] values,
                         int[] lengths, byte[][] out) {
        startSizes = new int[]{firstSize, secondSize};
        new SecureRandom().nextBytes(out[0]);
        started = startResult >= 0;
        return startResult;
    }

    public int stopVOS() {
        started = false;
        return 0;
    }

    public int lockVOS() {
        lockCount++;
        return started ? 0 : -1;
    }

    public int getCryptoMode() {
        return 0;
    }

    public byte[] getDeviceFingerprintHashWithError() {
        return null;
    }

    public String getDeviceFingerprint() {
        return "0000000000000000";
    }

    public void log(LogLevel level, short flag, String tag, String message, String section, String detail,
                    Object... args) {
        logged.add(level + " " + flag + " " + tag + " " + message);
    }
}
