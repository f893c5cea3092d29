package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.vguard.AppInBackgroundFinder;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGDialogActivity;

import gov.sg.cpf.mycpf.VGuardLifecycleTest;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The alert queue and its dialog activity, as the scans' reports drive them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAlertTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.setContext(context);
        AppConfig.databaseHandler = new DatabaseHandler(context);
        resetAlerts();
    }

    @After
    public void tearDown() {
        if (VGuardCore.instance != null) VGuardCore.instance.destroy();
        AppConfig.config = null;
        resetAlerts();
        AppConfig.multiAlertButtonText = null;
    }

    /** Clears the manager's statics, which survive between test methods. */
    static void resetAlerts() {
        try {
            for (String name : new String[] {"pending", "flags"}) {
                Field f = AlertManager.class.getDeclaredField(name);
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof List) ((List) value).clear(); else ((Map) value).clear();
            }
            Field busy = AlertManager.class.getDeclaredField("busy");
            busy.setAccessible(true);
            busy.setBoolean(null, false);
            Field instance = AlertManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // The broadcast manager keeps the first test's application (the receiver shows the next
            // alert with it) and that test's receivers: a new one per test.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("instance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            AppConfig.alertMode = 0;
            AppInBackgroundFinder.getInstance().onActivityResumed();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static List<AlertItem> pending() {
        return AlertManager.pending;
    }

    /** The two sources that alertMode 0 requires (the scans' keys), from AlertManager's own decoder. */
    private static void reportRequiredSources(Application context) throws Exception {
        byte[] t = AlertManager.table;
        int s = AlertManager.seed >>> 2;
        AlertManager.getInstance().update(context, ThreatScanTest.key(AlertManager.class, "decodeString", -t[24], s, t[83]), true);
        AlertManager.getInstance().update(context, ThreatScanTest.key(AlertManager.class, "decodeString", 233, s, t[8]), true);
    }

    static Intent nextDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void press(Intent dialog) {
        Robolectric.buildActivity(VGDialogActivity.class, dialog).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queueShowsLowestPriorityFirstThenNextThenEndsRound() throws Exception {
        AppConfig.multiAlertButtonText = "Next";
        AlertManager.add(new AlertItem(context, 4, "T4", "M4", "B4"));
        AlertManager.add(new AlertItem(context, 2, "T2", "M2", "B2"));
        AlertManager.add(new AlertItem(context, 2, "T2", "M2", "B2"));

        reportRequiredSources(context);
        Intent first = nextDialog();
        assertEquals(VGDialogActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("T2", first.getStringExtra(AlertManager.titleKey()));
        assertEquals("M2", first.getStringExtra(AlertManager.messageKey()));
        assertEquals("Next", first.getStringExtra(AlertManager.buttonKey()));
        assertNull(nextDialog());

        press(first);
        Intent second = nextDialog();
        assertEquals("T4", second.getStringExtra(AlertManager.titleKey()));
        assertEquals("B4", second.getStringExtra(AlertManager.buttonKey()));

        press(second);
        assertNull(nextDialog());
        assertEquals(0, pending().size());
        // The round ended: its flags are cleared, so one source alone does not show a new alert.
        AlertManager.add(new AlertItem(context, 1, "T1", "M1", "B1"));
        AlertManager.getInstance().update(context, "one source", true);
        assertNull(nextDialog());
    }

    @Test
    public void nullMessageAlertIsSkippedAndOneDismissedInBackgroundLeavesTheNextForLater() throws Exception {
        AlertManager.add(new AlertItem(context, 1, "T1", null, "B1"));
        AlertManager.add(new AlertItem(context, 2, "T2", "M2", "B2"));
        AlertManager.add(new AlertItem(context, 3, "T3", "M3", "B3"));
        reportRequiredSources(context);
        Intent second = nextDialog();
        assertEquals("T2", second.getStringExtra(AlertManager.titleKey()));

        AppInBackgroundFinder.getInstance().onActivityPaused();
        press(second);
        assertNull(nextDialog());
        AppInBackgroundFinder.getInstance().onActivityResumed();
        AlertManager.getInstance().update(context, "one source", true);
        assertEquals("T3", nextDialog().getStringExtra(AlertManager.titleKey()));
    }

    @Test
    public void startedAppShowsThreatDialogsEachWithAButtonUntilTheQueueIsEmpty() throws Exception {
        AppConfig.config = ThreatScanTest.answering(Collections.emptyMap());
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName("com.example.rogue", "com.example.rogue.Admin"));
        VGuardLifecycleTest.started(context);
        ThreatScanTest.awaitScan();
        int shown = 0;
        for (Intent dialog = nextDialog(); dialog != null; dialog = nextDialog(), shown++) {
            assertNotNull(dialog.getStringExtra(AlertManager.buttonKey()));
            press(dialog);
        }
        assertTrue(shown > 0);
        assertEquals(0, pending().size());
    }
}
