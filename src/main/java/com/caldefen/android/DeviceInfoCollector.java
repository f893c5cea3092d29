package com.caldefen.android;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.support.content.ContextCompat;

import java.lang.reflect.Method;

/**
 * Snapshot of build, display and identifier values; collect fills every JSON-mapped field.
 */
public final class DeviceInfoCollector {
    private static final byte[] encodedBytes = {19, 94, -47, 98, -59, -3, -65, 69, -14, 13, -9, -8, 11, 2, 1, 12, -6, -63, 69, -5, -61, 61, -2, 15, 13, -10, 14, -3, -6, -5, -54, 65, 4, -69, 37, 38, -6, 1, -15, 8, -29, 34, -3, 1, -11, 13, 2, -11, -4, 14, 12, -12, 6, -6, -69, 69, -14, 13, -9, -8, 11, 2, 7, -8, -11, 3, 13, -9, 3, -62, 69, -14, 13, -9, -8, 11, 2, 7, -8, -11, 3, 13, -14, 5, -10, 11, 8, 13, -10, 14, -3, -6, -5, -5, 10, -5, 13, -10, 14, -3, -6, -5, -54, 66, -11, 13, -5, -4, 10, 0, -10, 6, -1, -64, 36, -13, -4, 3, 27, -15, -8, 7, -1, -9, 26, -12, 1, -19, 19, -15};
    /**
     * Shifted right by two in getSerialNumber: 128 >>> 2 is 32, so that decode has length 35 - 32
     * = 3.
     */
    private static int decodeSeed = 128;
    /**
     * When false, an empty property lookup falls back to Build.SERIAL; when true, Build.getSerial
     * is tried.
     */
    public static boolean usePermissionSerial = false;

    @JsonCodec.JsonKey("finger_print")
    private String fingerPrint;

    @JsonCodec.JsonKey("build_time")
    private String buildTime;

    @JsonCodec.JsonKey("build_id")
    private String buildId;

    @JsonCodec.JsonKey("api_level")
    private String apiLevel;

    @JsonCodec.JsonKey("host")
    private String host;

    @JsonCodec.JsonKey("user")
    private String user;

    @JsonCodec.JsonKey("boot_loader")
    private String bootLoader;

    @JsonCodec.JsonKey("screen_density")
    private String screenDensity;

    @JsonCodec.JsonKey("screen_resolution")
    private String screenResolution;

    @JsonCodec.JsonKey("android_id")
    private String androidId;

    @JsonCodec.JsonKey("serial_no")
    private String serialNo;

    @JsonCodec.JsonKey("hardware")
    private String hardware;

    @JsonCodec.JsonKey("board")
    private String board;

    @JsonCodec.JsonKey("model")
    private String model;

    @JsonCodec.JsonKey("brand")
    private String brand;

    @JsonCodec.JsonKey("manufacturer_of_device")
    private String manufacturerOfDevice;

    public static DeviceInfoCollector collect(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        byte[] bytes = encodedBytes;
        String androidId = Settings.Secure.getString(contentResolver, decode(bytes[31], bytes[124] - 1, 83));
        DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector();
        deviceInfoCollector.model = Build.MODEL;
        deviceInfoCollector.board = Build.BOARD;
        deviceInfoCollector.bootLoader = Build.BOOTLOADER;
        deviceInfoCollector.brand = Build.BRAND;
        deviceInfoCollector.androidId = androidId;
        deviceInfoCollector.hardware = Build.HARDWARE;
        deviceInfoCollector.fingerPrint = Build.FINGERPRINT;
        deviceInfoCollector.manufacturerOfDevice = Build.MANUFACTURER;
        deviceInfoCollector.host = Build.HOST;
        deviceInfoCollector.user = Build.USER;
        deviceInfoCollector.buildId = Build.ID;
        deviceInfoCollector.buildTime = Utility.formatTimestamp(Build.TIME);
        deviceInfoCollector.screenDensity = String.valueOf(context.getResources().getDisplayMetrics().density);
        // The service is cast to WindowManager, so a name for any other service throws
        // ClassCastException.
        Display defaultDisplay = ((WindowManager) context.getSystemService(decode(87, -bytes[40], 78))).getDefaultDisplay();
        Point point = new Point();
        int sdkInt = Build.VERSION.SDK_INT;
        // getRealSize includes the areas taken by system bars, unlike getSize.
        defaultDisplay.getRealSize(point);
        int y = point.y;
        int x = point.x;
        // Keep the shorter side first.
        if (y > x) {
            // Swapping makes the string the same in both orientations: 1080 by 2400 and 2400 by
            // 1080 both put 1080 first.
            int swap = x;
            x = y;
            y = swap;
        }
        int seed = -bytes[4];
        String prefix = decode(seed, seed & 0xe5, bytes[109]);
        byte middleSeed = bytes[109];
        int middleLength = middleSeed | 0x20;
        String separator = decode(middleSeed, middleLength, middleLength | 0xe);
        byte suffixSeed = bytes[109];
        // The resolution string is prefix, shorter side, separator, longer side, suffix.
        deviceInfoCollector.screenResolution = prefix + y + separator + x + decode(suffixSeed, suffixSeed | 0x21, 17);
        deviceInfoCollector.apiLevel = String.valueOf(sdkInt);
        deviceInfoCollector.serialNo = getSerialNumber(context, Boolean.valueOf(usePermissionSerial));
        return deviceInfoCollector;
    }

    // Rebuilds an interned string from the delta table starting at the given offset.
    private static String decode(int start, int lengthSeed, int offset) {
        // Size is 35 - lengthSeed, so lengthSeed must be at most 34; 35 gives an empty array and
        // out[0] throws.
        int size = 35 - lengthSeed;
        int value = start + 32;
        int index = offset + 4;
        byte[] bytes = encodedBytes;
        byte[] out = new byte[size];
        int last = size - 1;
        int count = 0;
        while (true) {
            // Each char takes the low 8 bits of value, which starts at start + 32 and adds one
            // table byte per step from offset + 4.
            out[count] = (byte) value;
            if (count == last) {
                return new String(out, 0).intern();
            }
            count++;
            byte delta = bytes[index];
            index++;
            value += delta;
        }
    }

    /**
     * Tries reflected property lookups first, then a Build serial; caught exceptions are printed
     * and turned into a return value.
     */
    private static String getSerialNumber(Context context, Boolean usePermission) {
        String fallback = "";
        byte[] bytes;
        Class<?> lookupClass;
        Method method;
        String serial;
        try {
            bytes = encodedBytes;
            lookupClass = Class.forName(decode(bytes[31], bytes[39], bytes[0] + 1));
            method = lookupClass.getMethod(decode(71, decodeSeed >>> 2, bytes[0] - 1), String.class);
            // invoke ignores the receiver for static methods, so passing the Class object only
            // works if the method is static.
            serial = (String) method.invoke(lookupClass, decode(71, bytes[118] + 1, bytes[12]));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the lookup or the first call yields the empty string.
            return fallback;
        }
        try {
            // A null lookup result makes equals throw NullPointerException, and the catch then
            // returns that null.
            if (serial.equals("")) {
                serial = (String) method.invoke(lookupClass, decode(82, bytes[0], -bytes[17]));
            }
            if (serial.equals("")) {
                serial = (String) method.invoke(lookupClass, decode(82, 24, bytes[14]));
            }
            if (serial.equals("")) {
                serial = (String) method.invoke(lookupClass, decode(83, bytes[0], 48));
            }
            if (!serial.equals("")) {
                return serial;
            }
            if (!usePermission) {
                return Build.SERIAL;
            }
            byte start = bytes[31];
            byte seed = bytes[109];
            // Zero is PackageManager.PERMISSION_GRANTED.
            if (ContextCompat.checkSelfPermission(context, decode(start, seed, seed | 0x5c)) == 0) {
                fallback = serial;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return serial;
        }
        try {
            // Build.getSerial throws SecurityException when the caller lacks permission; fallback
            // is returned then.
            return Build.getSerial();
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }
}
