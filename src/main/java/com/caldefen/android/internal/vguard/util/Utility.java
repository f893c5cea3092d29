package com.caldefen.android.internal.vguard.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.util.Base64;

import com.caldefen.android.vguard.VGException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Small helpers the SDK's checks, reports and payload formats share.
 */
public final class Utility {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Utility() {
    }

    /** True when at least one of the packages is installed. */
    public static boolean isAnyPackageInstalled(Context context, List<String> packages) {
        PackageManager pm = context.getPackageManager();
        for (String name : packages) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    /** SHA-256 of the file's content, in hex. */
    public static String getFileHash(File file) throws VGException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return new String(bytesToHex(digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new VGException(e.getMessage());
        }
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The app's sandbox user, named as the system names it (u{user}_a{app}). */
    public static String getUID() {
        int uid = Process.myUid();
        int appId = uid % 100000;
        String user = "u" + (uid / 100000);
        return appId >= Process.FIRST_APPLICATION_UID
                ? user + "_a" + (appId - Process.FIRST_APPLICATION_UID) : user + "_" + appId;
    }

    /** True when shared storage is mounted for reading and writing. */
    public static boolean checkStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True for a value that holds text. */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The name of the process the app runs in. */
    public static String getSandboxName() {
        return Application.getProcessName();
    }

    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Base64 of the bytes, without line breaks. */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /** The gzip body unpacked. */
    public static byte[] decompress(byte[] data) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static char[] bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return out;
    }
}
