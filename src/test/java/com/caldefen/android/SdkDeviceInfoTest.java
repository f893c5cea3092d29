package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import com.caldefen.android.internal.vguard.util.Utility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** Device facts as collected, written by JsonCodec under their annotated names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkDeviceInfoTest {

    @After
    public void resetSnapshot() throws Exception {
        instanceField().set(null, null);
    }

    private static Field instanceField() throws NoSuchFieldException {
        Field field = DeviceInfo.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    private static Point realSize(Application context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        return point;
    }

    @Test
    public void collectorFillsBuildScreenAndIdFields() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject json = JsonCodec.toJson(DeviceInfoCollector.collect(context));
        assertEquals(16, json.length());
        assertEquals(Build.MODEL, json.getString("model"));
        assertEquals(Build.FINGERPRINT, json.getString("finger_print"));
        assertEquals(Utility.formatTimestamp(Build.TIME), json.getString("build_time"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), json.getString("api_level"));
        assertEquals("a1b2c3", json.getString("android_id"));
        Point size = realSize(context);
        String resolution = json.getString("screen_resolution");
        int shorter = resolution.indexOf(String.valueOf(Math.min(size.x, size.y)));
        assertTrue(shorter >= 0 && resolution.indexOf(String.valueOf(Math.max(size.x, size.y)), shorter + 1) > shorter);
    }

    @Test
    public void deviceInfoSnapshotAndThreatRecordWriteUnderAnnotatedNames() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        DeviceInfo info = DeviceInfo.getInstance(context);

        Method format = DeviceInfo.class.getDeclaredMethod("formatBytes", long.class);
        format.setAccessible(true);
        JSONObject json = JsonCodec.toJson(info);
        assertEquals(15, json.length());
        assertEquals(Build.MODEL, json.getString("deviceModel"));
        assertEquals(format.invoke(null, 1000L * 4096), json.getString("deviceInternalStorageTotalSpace"));
        assertEquals(format.invoke(null, 750L * 4096), json.getString("deviceInternalStorageUsedSpace"));
        assertEquals(format.invoke(null, 250L * 4096), json.getString("deviceInternalStorageAvailableSpace"));
        assertFalse(json.getString("deviceInternalStorageTotalSpace").equals(format.invoke(null, 0L)));
        JSONArray resolution = json.getJSONArray("deviceScreenResolution");
        Point size = realSize(context);
        assertEquals(2, resolution.length());
        assertTrue(resolution.getString(0).startsWith(String.valueOf(Math.min(size.x, size.y))));
        assertTrue(resolution.getString(1).startsWith(String.valueOf(Math.max(size.x, size.y))));
        assertTrue(json.get("numberOfInstalledApps") instanceof Integer);

        ThreatRecord record = new ThreatRecord();
        record.vosPackage = "com.example.hook";
        record.remark = 4;
        JSONObject threat = JsonCodec.toJson(record);
        assertEquals(Arrays.asList("com.example.hook", 4, false, true),
                Arrays.asList(threat.get("threatPackage"), threat.get("remark"), threat.get("synchronised"), threat.get("isActive")));
        assertFalse(threat.has("vosPackage"));
        DeviceRegistration registration = new DeviceRegistration();
        registration.appInfo = new AppInfo();
        registration.appInfo.vgVer = "4.2";
        JSONObject nested = JsonCodec.toJson(registration);
        assertEquals("4.2", nested.getJSONObject("app_info").getString("vg_ver"));
        assertTrue(nested.isNull("device_id"));
    }
}
