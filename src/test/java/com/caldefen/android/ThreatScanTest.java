package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;
import android.view.accessibility.AccessibilityManager;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGDialogActivity;

import gov.sg.cpf.mycpf.VGuardLifecycleTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

/** The threat scans, the configuration load and the integrity check, as the core joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreatScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppConfig.setContext(context);
        AppConfig.databaseHandler = new DatabaseHandler(context);
        PackageChecker.getInstance(context).clear();
        DisplayMonitor.getInstance().listener = null;
        SdkAlertTest.resetAlerts();
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.config = null;
        AppConfig.intervalMillis = 0;
        if (VGuardCore.instance != null) VGuardCore.instance.destroy();
        SdkAlertTest.resetAlerts();
    }

    /** Waits for the started core's scan to end. */
    static void awaitScan() throws Exception {
        VGuardLifecycleTest.waitFor(() -> VGuardCore.instance.scanController != null
                && VGuardCore.instance.scanController.scanFuture != null);
        VGuardCore.instance.scanController.scanFuture.get(20, TimeUnit.SECONDS);
    }

    // --- hidden values, taken only from the classes' own decode methods and tables ---

    static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static int b(Class<?> c, String table, int i) throws Exception {
        return ((byte[]) field(c, table))[i];
    }

    static String key(Class<?> c, String decoder, int a, int l, int o) throws Exception {
        Method m = c.getDeclaredMethod(decoder, int.class, int.class, int.class);
        m.setAccessible(true);
        return (String) m.invoke(null, a, l, o);
    }

    static int d(int i) throws Exception {
        return b(PackageScanner.class, "encodedData", i);
    }

    /** The ThreatConfig list keys in PackageScanner's order: root binaries, su files, hook apps, dangerous packages. */
    static String listKey(int which) throws Exception {
        int[][] args = {{d(4), d(4), d(4) | 0x76}, {d(4), d(26), 262}, {d(4), d(15), 281}, {d(25), d(7), 153 | 0x44}};
        return key(PackageScanner.class, "decryptString", args[which][0], args[which][1], args[which][2]);
    }

    /**
     * A configuration that answers every key the code asks for: each signature's name, version and
     * category are its own key; the threat lists are the given ones, others empty.
     */
    static JSONObject answering(Map<String, List<String>> lists) {
        return new JSONObject() {
            @Override
            public JSONObject getJSONObject(String key) {
                return new JSONObject() {
                    @Override
                    public String getString(String name) {
                        return key;
                    }

                    @Override
                    public JSONArray getJSONArray(String name) {
                        return new JSONArray(lists.getOrDefault(name, Collections.emptyList()));
                    }
                };
            }
        };
    }

    static Map<String, List<String>> list(int which, String value) throws Exception {
        return Collections.singletonMap(listKey(which), Collections.singletonList(value));
    }

    private void install(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private List<String> listen(String action, String extra) {
        List<String> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent.getStringExtra(extra));
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        return got;
    }

    // --- root and hooking apps (PackageScanner's checkers with its ThreatConfig) ---

    private int rootScan(Map<String, List<String>> lists) {
        AppConfig.config = answering(lists);
        List found = new RootChecker(context, PackageScanner.loadThreatConfig(AppConfig.config), new NativeThreatsChecker())
                .detectThreats();
        for (Object threat : found) assertEquals(RootChecker.signature(), threat);
        return found.size();
    }

    @Test
    public void rootCheckerFlagsListedRootPackageOrSuFile() throws Exception {
        assertEquals(0, rootScan(Collections.emptyMap()));
        assertEquals(1, rootScan(list(1, tmp.newFile("su-file").getPath())));
        install("com.example.rooter");
        assertEquals(1, rootScan(list(3, "com.example.rooter")));
        // the su binary in a listed directory, found by the file check and by the native checker stand-in
        File dir = tmp.newFolder("xbin");
        String suName = key(RootChecker.class, "decode", 661, b(RootChecker.class, "ENCODED", 99), b(RootChecker.class, "ENCODED", 61));
        assertTrue(new File(dir, suName).createNewFile());
        assertEquals(1, rootScan(list(0, dir.getPath() + File.separator)));
    }

    @Test
    public void hookingAppInstalledOrRunningIsFlagged() throws Exception {
        AppConfig.config = answering(list(2, "com.example.hooker"));
        ThreatConfig threatConfig = PackageScanner.loadThreatConfig(AppConfig.config);
        assertEquals(0, new EnvironmentChecker(context, threatConfig).detectThreats().size());
        assertEquals(0, new ProcessChecker().detectThreats().size());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.hooker";
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        assertEquals(1, new ProcessChecker().detectThreats().size());

        install("com.example.hooker");
        List found = new EnvironmentChecker(context, threatConfig).detectThreats();
        assertEquals(1, found.size());
        assertEquals(EnvironmentChecker.signature(), found.get(0));
    }

    // --- the data scan ---

    private Context withPackageResource(File apk) {
        return new ContextWrapper(context) {
            @Override
            public String getPackageResourcePath() {
                return apk.getPath();
            }
        };
    }

    private File zip(String name, String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(1);
                out.closeEntry();
            }
        }
        // ZipOutputStream refuses a repeated name: rename "dex2" to "dex1" in the written bytes
        String raw = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).replace("dex2", "dex1");
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(raw.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    @Test
    public void duplicateZipEntryMarksRepackagedApk() throws Exception {
        AppConfig.config = answering(Collections.emptyMap());
        File clean = zip("clean.apk", "dex1", "res");
        assertEquals(0, new DuplicateEntryChecker(withPackageResource(clean)).detectThreats().size());

        File repackaged = zip("repackaged.apk", "dex1", "dex2");
        List found = new DuplicateEntryChecker(withPackageResource(repackaged)).detectThreats();
        assertEquals(1, found.size());
        assertTrue(((ThreatSignature) found.get(0)).threatCategory.endsWith("repackaged.apk"));
    }

    @Test
    public void dexCheckPassesWhenEngineReportsNotDone() throws Exception {
        AppConfig.config = answering(Collections.emptyMap());
        // a stale output file is cleaned up on the way: the check ran through to the engine's answer
        String suffix = key(DexOptChecker.class, "decode", b(DexOptChecker.class, "table", 140),
                b(DexOptChecker.class, "table", 36) - 1, 141 + 5);
        File stale = new File(context.getApplicationInfo().dataDir + suffix);
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        assertEquals(0, new DexOptChecker(context, new NativeThreatsChecker()).detectThreats().size());
        assertFalse(stale.exists());
    }

    @Test
    public void activeAdminWithoutReceiverIsRogue() throws Exception {
        AppConfig.config = answering(Collections.emptyMap());
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName registered = new ComponentName("com.example.mdm", "com.example.mdm.Admin");
        shadowOf(dpm).setActiveAdmin(registered);
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.name = registered.getClassName();
        receiver.activityInfo.applicationInfo = new ApplicationInfo();
        receiver.activityInfo.applicationInfo.packageName = registered.getPackageName();
        int k = b(DeviceAdminScanner.class, "table", 77);
        String adminAction = key(DeviceAdminScanner.class, "decodeString", k, k & 0x77, 221);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(adminAction), receiver);
        assertEquals(0, new DeviceAdminScanner(context).detectThreats().size());

        shadowOf(dpm).setActiveAdmin(new ComponentName("com.example.rogue", "com.example.rogue.Admin"));
        List found = new DeviceAdminScanner(context).detectThreats();
        assertEquals(1, found.size());
        assertEquals("com.example.rogue", ((ThreatSignature) found.get(0)).threatDetail);
    }

    // --- accessibility services from untrusted installers ---

    private AccessibilityServiceInfo service(String packageName) {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = packageName;
        resolve.serviceInfo.name = packageName + ".Service";
        info.setResolveInfo(resolve);
        info.setComponentName(new ComponentName(packageName, resolve.serviceInfo.name));
        return info;
    }

    @Test
    public void untrustedAccessibilityServiceIsBroadcast() throws Exception {
        VGuardCore.setConfiguration(context, config(true));
        shadowOf(context.getPackageManager()).setInstallSourceInfo("com.example.reader", "com.example.store", "com.example.store");
        shadowOf(context.getPackageManager()).setInstallSourceInfo("com.example.spy", "com.example.web", "com.example.web");
        AccessibilityServiceInfo spy = service("com.example.spy");
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(am).setInstalledAccessibilityServiceList(Arrays.asList(service("com.example.reader"), spy));
        shadowOf(am).setEnabledAccessibilityServiceList(Collections.singletonList(spy));
        int k = b(AccessibilityScanner.class, "lookupBytes", 143);
        List<String> got = listen(key(AccessibilityScanner.class, "decodeString", k, -b(AccessibilityScanner.class, "lookupBytes", 50), 42),
                key(AccessibilityScanner.class, "decodeString", k, b(AccessibilityScanner.class, "lookupBytes", 66) + 1, 194));

        AccessibilityScanner.getInstance().sendServiceList(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        JSONArray services = new JSONArray(got.get(0));
        assertEquals(1, services.length());
        List<Object> values = new ArrayList<>();
        for (java.util.Iterator<String> it = services.getJSONObject(0).keys(); it.hasNext(); ) {
            values.add(services.getJSONObject(0).get(it.next()));
        }
        assertTrue(values.containsAll(Arrays.asList("com.example.spy", "com.example.web", true)));
    }

    @Test
    public void startWithoutConfigurationGoesOnToTheScans() throws Exception {
        shadowOf(context.getPackageManager()).setInstallSourceInfo("com.example.reader", "com.example.store", "com.example.store");
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(am).setInstalledAccessibilityServiceList(Collections.singletonList(service("com.example.reader")));
        VGuardLifecycleTest.started(context);
        awaitScan();
        assertNotNull(DisplayMonitor.getInstance().listener);
    }

    // --- extra displays ---

    @Test
    public void addedDisplayIsBroadcast() throws Exception {
        List<String> got = listen(DisplayMonitor.decodeString(197, 5, 108), DisplayMonitor.decodeString(131 | 0xc, 0, 108));
        DisplayMonitor.getInstance().startMonitoring(context);
        shadowOf(Looper.getMainLooper()).idle();
        got.clear();

        // a presentation screen plugged in
        int id = ShadowDisplayManager.addDisplay("w100dp-h200dp", Display.TYPE_EXTERNAL);
        Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id);
        shadowOf(display).setFlags(Display.FLAG_PRESENTATION);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        assertTrue(new JSONArray(got.get(0)).toString().contains(display.getName()));
    }

    // --- sandbox / cloned app ---

    @Test
    public void clonedAppOnDeviceStorageIsUntrusted() throws Exception {
        assertTrue(new IntegrityChecker(context).isTrusted());

        // device storage and uid as on a real device, but the data directory is not the app's own
        int t89 = b(IntegrityChecker.class, "encodedTable", 89);
        String storage = key(IntegrityChecker.class, "decodeString", 326, b(IntegrityChecker.class, "encodedTable", 50), -t89);
        Context onDevice = new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public File getExternalFilesDir(String type) {
                return new File(storage, "files");
            }
        };
        assertFalse(new IntegrityChecker(onDevice).isTrusted());
    }

    // --- the full scan ---

    @Test
    public void startedCoreScansAndShowsThreatAlert() throws Exception {
        install("com.example.rooter");
        AppConfig.config = answering(list(3, "com.example.rooter"));
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName("com.example.rogue", "com.example.rogue.Admin"));
        VGuardCore core = new VGuardCore(context, false);
        core.serviceManager = new com.caldefen.android.internal.vguard.webservice.VTrackWebService();

        VGuardCore.instance = core;
        core.handleInitResult(0);
        core.scanController.scanFuture.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> titles = new ArrayList<>();
        for (AlertItem item : SdkAlertTest.pending()) titles.add(item.title);
        assertTrue(titles.contains(RootChecker.signature().threatName));
        Object admin = ThreatSignature.fromJson(key(DeviceAdminScanner.class, "decodeString", b(DeviceAdminScanner.class, "table", 9),
                b(DeviceAdminScanner.class, "table", 144), b(DeviceAdminScanner.class, "table", 17)));
        assertTrue(titles.contains(((ThreatSignature) admin).threatName));
        Intent shown = SdkAlertTest.nextDialog();
        assertEquals(VGDialogActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void failedScanLetsTheNextStartScanAgain() throws Exception {
        AppConfig.config = new JSONObject() {
            @Override
            public JSONObject getJSONObject(String key) {
                throw new IllegalStateException(key);
            }
        };
        ScanController scans = new ScanController(context, new VGuardCore(context, false));
        scans.start();
        java.util.concurrent.Future failed = scans.scanFuture;
        failed.get(20, TimeUnit.SECONDS);
        AppConfig.config = answering(Collections.emptyMap());
        scans.start();
        assertNotSame(failed, scans.scanFuture);
        scans.scanFuture.get(20, TimeUnit.SECONDS);
    }

    // --- configuration load ---

    static int e(int i) throws Exception {
        return b(ConfigParser.class, "encoded", i);
    }

    static String c(int a, int l, int o) throws Exception {
        return key(ConfigParser.class, "decode", a, l, o);
    }

    static int p(int i) throws Exception {
        return b(PackageChecker.class, "encoded", i);
    }

    static String pc(int a, int l, int o) throws Exception {
        return key(PackageChecker.class, "decodeString", a, l, o);
    }

    /** A configuration with the strings ConfigParser requires, two hosts, an interval and the trust lists. */
    static String config(boolean withHosts) throws Exception {
        JSONObject json = new JSONObject();
        int[][] strings = {{176, e(21), e(8)}, {202, e(21), e(21)}, {42 | 0x1c4, e(21), e(142)}, {640, e(21), e(258)},
                {313, -e(4), e(29)}, {710, -e(4), e(13)}, {441, -e(4), e(13)}, {569, e(21), e(212)}, {518, e(21), e(701)},
                {e(64), e(21), e(69)}, {596, e(21), e(123)}, {309, e(18), e(23)}, {693, e(18), e(6)}, {42 | 0x54, e(18), e(258)},
                {374, e(18), e(80)}, {158, e(18), e(123)}, {268, e(18), e(21)}, {e(2) + 1, e(18), e(45)}, {e(80), e(18), e(24)},
                {222, e(18), e(95)}, {663, e(18), e(69)}, {348, e(18), e(8)}};
        for (int[] s : strings) json.put(c(s[0], s[1], s[2]), "v");
        if (withHosts) {
            JSONArray hosts = new JSONArray();
            for (String host : new String[] {"Api.Example.COM", "api.example.com"}) {
                hosts.put(new JSONObject().put(c(582, e(45), e(31)), host).put(c(579, e(55), e(142)), "pin-" + host));
            }
            json.put(c(232, e(13), e(31)), hosts);
        }
        json.put(c(629, e(701), e(69)), 30);
        json.put(pc(p(28), p(8), 482), pc(p(41), p(78), 349));
        json.put(pc(p(80), p(41), p(41)), new JSONObject()
                .put(pc(p(221), p(41), p(221)), new JSONArray().put("com.example.store"))
                .put(pc(-p(402), p(41), p(1)), new JSONArray()));
        return json.toString();
    }

    @Test
    public void configLoadFillsAppConfigAndTrustLists() throws Exception {
        VGuardCore.setConfiguration(context, config(true));
        assertEquals(Collections.singleton("api.example.com"), AppConfig.hostMap.keySet());
        assertEquals(2, AppConfig.hostMap.get("api.example.com").size());
        assertEquals(30000, AppConfig.intervalMillis);
        shadowOf(context.getPackageManager()).setInstallSourceInfo("com.example.a", "com.example.store", "com.example.store");
        shadowOf(context.getPackageManager()).setInstallSourceInfo("com.example.b", "com.example.web", "com.example.web");
        assertTrue(PackageChecker.getInstance(context).isTrusted("com.example.a"));
        assertFalse(PackageChecker.getInstance(context).isTrusted("com.example.b"));

        JSONObject kept = AppConfig.config;
        try {
            VGuardCore.setConfiguration(context, config(false));
            throw new AssertionError("config without hosts accepted");
        } catch (JSONException expected) {
            assertTrue(kept == AppConfig.config);
        }
    }
}
