package com.caldefen.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.support.permission.PermissionActivity;

import gov.sg.cpf.mycpf.VGuardLifecycleTest;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLocationManager;

/** The location permission step and the geofence, as the core starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkLocationTest {
    private Application context;
    private VGuardCore core;
    private LocationTracker tracker;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.setContext(context);
        AppConfig.databaseHandler = new DatabaseHandler(context);
        SdkAlertTest.resetAlerts();
        core = new VGuardCore(context, false);
    }

    @After
    public void tearDown() {
        if (VGuardCore.instance != null) VGuardCore.instance.destroy();
        SdkAlertTest.resetAlerts();
        AppConfig.alertCode = AppConfig.alertTitle = AppConfig.alertDetail = null;
        AppConfig.applyValue(null);
        AppConfig.config = null;
    }

    /** A configuration whose fence, on or off, is 1 km around one point. */
    private static ConfigParser fence(boolean fenceOn) throws Exception {
        byte[] k = ScheduleChecker.keyBytes;
        JSONObject json = new JSONObject()
                .put(ScheduleChecker.decode(k[1], k[7], k[84] - 1), fenceOn ? 1 : 0)
                .put(ScheduleChecker.decode(k[1], 91, k[5]), 1.30)
                .put(ScheduleChecker.decode(k[1], k[1], k[5]), 103.80)
                .put(ScheduleChecker.decode(k[1], 101, k[5]), 1000);
        Constructor<ConfigParser> parser = ConfigParser.class.getDeclaredConstructor(String.class);
        parser.setAccessible(true);
        return parser.newInstance(json.toString());
    }

    /** The core's schedule start with the fence: it builds the tracker and asks for the permission. */
    private ShadowLocationManager startTracker(boolean fenceOn) throws Exception {
        AppConfig.config = fence(fenceOn);
        core.startSchedule();
        shadowOf(Looper.getMainLooper()).idle();
        tracker = core.locationComponent.tracker;
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The permission was not held: the request screen asks for it; the user's answer comes back. */
    private ShadowLocationManager answerRequest(int answer) throws Exception {
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = startTracker(true);
        answer(answer);
        return locations;
    }

    private void answer(int answer) {
        Intent request = shadowOf(context).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {answer});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionNeededIsRequestedAndGrantStartsUpdates() throws Exception {
        ShadowLocationManager locations = answerRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(AlertManager.getInstance().ready);
        assertEquals(2, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void deniedPermissionIsRecordedAndNoUpdatesStart() throws Exception {
        AlertManager.getInstance().ready = true;
        ShadowLocationManager locations = answerRequest(PackageManager.PERMISSION_DENIED);
        assertFalse(AlertManager.getInstance().ready);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void fenceOffNeedsNoPermissionAndNoFix() throws Exception {
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = startTracker(false);
        assertTrue(AlertManager.getInstance().ready);
        assertTrue(tracker.hasLocation);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void fixInsideKeepsLocationValidAndFixOutsideQueuesTheAlert() throws Exception {
        AppConfig.alertCode = "LOCATION";
        AppConfig.alertTitle = "Outside the allowed area";
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = startTracker(true);

        locations.simulateLocation(fix(1.305, 103.80));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tracker.hasLocation);
        assertTrue(SdkAlertTest.pending().isEmpty());

        // Updates come at most every 30 s (LocationUpdateRequester's minimum time).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        locations.simulateLocation(fix(1.40, 103.80));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tracker.hasLocation);
        assertEquals(1, SdkAlertTest.pending().size());
        assertEquals("LOCATION", SdkAlertTest.pending().get(0).title);
    }

    @Test
    public void startedAppShowsQueuedAlertOnALateGrantThenTheLocationAlertOnAFixOutside() throws Exception {
        AppConfig.alertMode = 1;
        AppConfig.applyValue("loaded");
        AppConfig.alertCode = "LOCATION";
        AppConfig.alertTitle = "Outside the allowed area";
        AppConfig.alertDetail = "OK";
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppConfig.config = fence(true);
        AlertManager.add(new AlertItem(context, 2, "QUEUED", "M2", "B2"));
        VGuardLifecycleTest.started(context);
        // the scans, the schedule and the permission step have reported; the queue waits for the grant
        Map flags = (Map) ThreatScanTest.field(AlertManager.class, "flags");
        VGuardLifecycleTest.waitFor(() -> flags.size() == 5);
        assertFalse((Boolean) ThreatScanTest.field(AlertManager.class, "busy"));

        answer(PackageManager.PERMISSION_GRANTED);
        Intent queued = SdkAlertTest.nextDialog();
        assertEquals("QUEUED", queued.getStringExtra(AlertManager.titleKey()));
        SdkAlertTest.press(queued);

        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(1.40, 103.80));
        Intent location = SdkAlertTest.nextDialog();
        assertEquals("LOCATION", location.getStringExtra(AlertManager.titleKey()));
        assertEquals("OK", location.getStringExtra(AlertManager.buttonKey()));
    }
}
