package com.caldefen.android;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.accessibility.AccessibilityManager;

import com.caldefen.android.vguard.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that collects the current displays and sends them as a JSON array in a
 * local broadcast.
 */
public final class DisplayMonitor {
    private static DisplayMonitor instance = null;
    private static final short[] shortKeys = {50, -47, -24, -70, -1379, -1381, -1379, -1367, -1381, -1391, -1388, -1374, -1378,
            -1384, -1370, -1376, -1286, -1371, -1413, -1363, -1383, -1363, -1384, -1394, -1424, -1407, -1369, -1383,
            -1444, -1312, -1399, -1368, -1391, -1435, -1313, -1394, -1373, -1379, -1376, -1396, -1367, -1379, -1386,
            -1381, -1382, -1378, -1379, -1400, -1378, -1381, -1370, -1382, -1379, -1390, -1368, -1402, -1362, -1396,
            -1355, -1393, -1392, -1388, -1364, -1394, -1355, -1393, -1397, -1366, -1394, -1381, -1372, -1368, -1391,
            -1367, -1384, -1387, -1386, -1435, -1323, -1388, -1364, -1395, -1362, -1403, -1364, -1394, -1436, -1327,
            -1376, -1371, -1384, -1385, -1392, -1357, -1456, -1328, -1383, -1362, -1396, -1379, -1373, -1378, -1374,
            -1456, -1347, -1379, -1394, -1367, -1395, -1372, -1375, -1400, -1362, -1392, -1375, -1382, -1365, -1366,
            -1394, -1381, -1372, -1459, -1298, -1392, -1388, -1364, -1394, -1382, -1449, -1315, -1358, -1444, -1407,
            -1330, -1393, -1378, -1373, -1452, -1321, -1376, -1459, -1330, -1365, -1366, -1394, -1381, -1372, -1392,
            -1387, -1361, -1456, -1330, -1368, -1391, -1367, -1384, -1387, -1386, -1435, -1309, -1396, -1367, -1401,
            -1364, -1395, -1435, -1341, -1396, -1367, -1401, -1364, -1395, -1354, -1393, -1397, -1366, -1394, -1381,
            -1372, -1364, -1393, -1392, -1388, -1364, -1390, -1376, -1388, -1357, -1408, -1376, -1371, -1384, -1385,
            -1392, -1357, -1375, -1398, -1394, -1369, -1389, -1367, -1392, -1387, -1361, -1456, -1330, -1368, -1391,
            -1367, -1384, -1387, -1386, -1435, -1309, -1396, -1367, -1401, -1364, -1395, -1435, -1341, -1396, -1367,
            -1401, -1364, -1395, -1354, -1393, -1397, -1366, -1394, -1381, -1372, -1364, -1393, -1392, -1388, -1364,
            -1390, -1376, -1388, -1357, -1408, -1380, -1366, -1396, -1383, -1364, -1396, -1382, -1369, -1383, -1444,
            -1312, -1399, -1368, -1391, -1435, -1313, -1394, -1373, -1379, -1376, -1396, -1367, -1379, -1386, -1381,
            -1382, -1378, -1379, -1400, -1378, -1381, -1370, -1382, -1445, -1344, -1355, -1393, -1364, -1379, -1414,
            -1363, -1368, -1377, -1394, -1387, -1379, 10372, -10372, -863, -1341, -1372, -1427, -1335, -1384, -1387,
            -1386, -1376, -1371, -1384, -1385, -1392, -1357};
    private static int seed = 131;
    public static final String tag = DisplayMonitor.class.getSimpleName();
    public DisplayChangeListener listener;

    private DisplayMonitor() {
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized DisplayMonitor getInstance() {
        if (instance == null) {
            instance = new DisplayMonitor();
        }
        return instance;
    }

    // Decodes an obfuscated string from shortKeys.
    public static String decodeString(int indexOffset, int lengthOffset, int charOffset) {
        int length = 55 - lengthOffset;
        int current = charOffset + 10;
        short[] table = shortKeys;
        int index = indexOffset + 4;
        char[] chars = new char[length];
        int position = -1;
        int last = length - 1;
        while (true) {
            position++;
            chars[position] = (char) current;
            if (position == last) {
                return new String(chars).intern();
            }
            current = current + table[index] + 1381;
            index++;
        }
    }

    /**
     * Displays whose name equals either decoded name are left out. DisplayInfo keeps JSONObject's
     * identity equals, so the set removes no entries and the list order is unspecified.
     */
    private static ArrayList collectDisplays(Display[] displays) {
        Set set = new HashSet<>();
        for (Display display : displays) {
            if (!display.getName().equals(decodeString(seed - 2, 40, 56))) {
                String name = display.getName();
                boolean secure = true;
                int offset = shortKeys[0] + 1;
                if (!name.equals(decodeString(285, offset, offset | 0x5148))) {
                    // Flag 2 is Display.FLAG_SECURE; the result is only logged.
                    if ((display.getFlags() & 2) == 0) {
                        secure = false;
                    }
                    AppConfig.databaseHandler.addLog(AppConfig.logTag, decodeString(112, 37, 73) + display.getName() + decodeString(12, 44, 0) + secure, false);
                    set.add(new DisplayInfo(display));
                }
            }
        }
        return new ArrayList<>(set);
    }

    /**
     * Each DisplayInfo becomes one element of the array, sent as a string extra.
     */
    private static void broadcastDisplays(ArrayList displays, Context context) {
        Intent intent = new Intent(decodeString(197, 5, 108));
        JSONArray jSONArray = new JSONArray();
        for (DisplayInfo displayInfo : (ArrayList<DisplayInfo>) displays) {
            jSONArray.put(displayInfo.toJson());
        }
        intent.putExtra(decodeString(seed | 0xc, 0, 108), jSONArray.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A missing display and a matching enabled accessibility service each add a placeholder entry;
     * nothing is broadcast when the list is empty.
     */
    void reportDisplays(Display[] displays, Context context, boolean displayMissing) {
        ArrayList arrayList = collectDisplays(displays);
        if (displayMissing) {
            arrayList.add(new DisplayInfo(null, decodeString(48, 35, -shortKeys[3])));
        }
        if (hasAccessibilityService(context)) {
            arrayList.add(new DisplayInfo(null, decodeString(288, -shortKeys[1], 55)));
        }
        if (!arrayList.isEmpty()) {
            broadcastDisplays(arrayList, context);
        }
    }

    /**
     * -1 asks for services of every feedback type. Returns true only when class name, process name
     * and package name all match; entries with a null serviceInfo are skipped.
     */
    private static boolean hasAccessibilityService(Context context) {
        for (AccessibilityServiceInfo info : ((AccessibilityManager) context.getSystemService(decodeString(0, 42, 87)))
                .getEnabledAccessibilityServiceList(-1)) {
            ResolveInfo resolveInfo = info.getResolveInfo();
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            if (serviceInfo != null && serviceInfo.name.equals(decodeString(246, 15, 89))
                    && resolveInfo.serviceInfo.processName.equals(decodeString(22, 28, 89))
                    && resolveInfo.serviceInfo.packageName.equals(decodeString(22, 28, 89))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listener is registered once, with callbacks on the main looper; every call still reports
     * the current displays with displayMissing false.
     */
    public final void startMonitoring(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(decodeString(295, 48, 90));
        if (this.listener == null) {
            DisplayChangeListener displayChangeListener = new DisplayChangeListener(this, displayManager, context);
            this.listener = displayChangeListener;
            displayManager.registerDisplayListener(displayChangeListener, new Handler(Looper.getMainLooper()));
        }
        this.reportDisplays(displayManager.getDisplays(decodeString(67, 9, 87)), context, false);
    }

    /**
     * One JSON entry holding a display's name and owner package, both falling back to a decoded
     * default.
     */
    static final class DisplayInfo
    extends JSONObject {
        private static final byte[] keyBytes = {120, -105, 43, -90, -30, 19, 6, 11, -2, -3, -10, 25, -42, 20, 13, -7, -1, 16, -36, 41, -8, -8, 14, -33, 18, 3, 9, -9, 7, -1, -22, 20, 13, -7, 41, -8, -8, 14, -33, 18, 3, 9, -9, 7, -1, -22, 20, 13, -7};
        @JsonCodec.JsonKey("displayName")
        private final String displayName;
        @JsonCodec.JsonKey("OwnerPackageName")
        private final String ownerPackageName;

        public DisplayInfo(Display display) {
            // Without a name argument the decoded default is used as the name.
            this(display, decodeString(keyBytes[11], keyBytes[16] + 1, (keyBytes[16] + 1) | 0xf).intern());
        }

        /**
         * With a null display, a null or empty name is replaced by the default and the owner is
         * always the default.
         */
        public DisplayInfo(Display display, String name) {
            String owner;
            if (display != null) {
                this.displayName = display.getName();
                owner = readDisplayName(display);
            } else {
                if (TextUtils.isEmpty(name)) {
                    byte[] table = keyBytes;
                    int offset = table[16] + 1;
                    name = decodeString(table[11], offset, offset | 0xf).intern();
                }
                this.displayName = name;
                byte[] table = keyBytes;
                int offset = table[16] + 1;
                owner = decodeString(table[11], offset, offset | 0xf).intern();
            }
            this.ownerPackageName = owner;
        }

        // Decodes an obfuscated string from keyBytes.
        private static String decodeString(int charOffset, int lengthOffset, int indexOffset) {
            int current = 103 - charOffset;
            int length = lengthOffset + 3;
            byte[] table = keyBytes;
            int index = 33 - indexOffset * 2;
            byte[] chars = new byte[length];
            int last = length - 1;
            int position = 0;
            while (true) {
                chars[position] = (byte) current;
                if (position == last) {
                    return new String(chars, 0);
                }
                index++;
                position++;
                current = current + table[index] - 1;
            }
        }

        // Looks up a method of the display by reflection and returns its result.
        private static String readDisplayName(Display display) {
            try {
                for (Method method : display.getClass().getDeclaredMethods()) {
                    String name = method.getName();
                    byte[] table = keyBytes;
                    if (name.equals(decodeString(table[16] + 1, table[17], table[26]).intern())) {
                        return (String) method.invoke(display);
                    }
                }
            }
            catch (Exception exception) {
            }
            return "";
        }

        /**
         * A failed put is swallowed, so the returned object may lack keys.
         */
        public final JSONObject toJson() {
            JSONObject jSONObject = new JSONObject();
            try {
                byte[] table = keyBytes;
                jSONObject.put(decodeString(table[25], -table[20], table[22]).intern(), this.displayName);
                jSONObject.put(decodeString(table[11] - 1, table[14], table[16] + 1).intern(), this.ownerPackageName);
            }
            catch (JSONException jSONException) {
            }
            return jSONObject;
        }
    }
}
