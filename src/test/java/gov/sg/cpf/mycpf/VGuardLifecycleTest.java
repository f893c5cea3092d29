package gov.sg.cpf.mycpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import com.caldefen.android.AppConfig;
import com.caldefen.android.VGuardCore;
import com.caldefen.android.vguard.AppInBackgroundFinder;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGException;
import com.caldefen.android.vguard.VGuardFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import vkey.android.vos.VosWrapper;

/** The SDK's start-up and lifecycle as MainApplication drives it (behind its signature check). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VGuardLifecycleTest {
    private static final String VOS_READY = "vkey.android.vguard.VOS_READY";

    private final Application base = RuntimeEnvironment.getApplication();
    private final VosWrapper vos = VosWrapper.getInstance(base);
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void reset() throws Exception {
        java.lang.reflect.Field count = MainApplication.class.getDeclaredField("activityCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("instance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        VGuardCore.instance = null;
        AppConfig.databaseHandler = null;
    }

    @After
    public void restore() {
        if (VGuardCore.instance != null) {
            VGuardCore.instance.destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's start behind its signature check: its base context, then MainActivity's creation. */
    public static MainApplication started(Application base) {
        VosWrapper.getInstance(base).startResult = 0;
        MainApplication app = new MainApplication();
        app.attachBaseContext(base);
        app.onActivityCreated(Robolectric.buildActivity(MainActivity.class).get(), null);
        waitFor(() -> app.vGuard != null);
        return app;
    }

    @Test
    public void mainActivityStartsTheSdk() {
        MainApplication app = started(base);
        assertEquals(BuildConfig.VKEY_TLA_URL, vos.loggerBaseUrl);
        assertTrue(vos.started);
        assertEquals(0, vos.startSizes[0]);
        assertSame(VGuardCore.instance, app.vGuard);
        assertEquals(BuildConfig.VKEY_TI_URL, AppConfig.fetchUrl);
        // a log call from the start-up tasks landed as a row in the SDK database
        assertFalse(AppConfig.databaseHandler.getLogs().isEmpty());
    }

    @Test
    public void negativeVosResultReachesTheExceptionHandlerAndGivesNoVGuard() throws Exception {
        vos.startResult = -8;
        List<Intent> ready = new ArrayList<>();
        LocalBroadcastManager.getInstance(base).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ready.add(intent);
            }
        }, new IntentFilter(VOS_READY));
        List<Exception> errors = new ArrayList<>();
        new VGuardFactory().getVGuard(base, new VGuardFactory.Builder().setVGExceptionHandler(errors::add));
        waitFor(() -> !errors.isEmpty() && !ready.isEmpty());
        assertTrue(String.valueOf(errors.get(0)), errors.get(0) instanceof VGException);
        // the result broadcast carries the code; the app's VGuard is not handed out
        assertTrue(ready.get(0).getExtras().keySet().stream()
                .anyMatch(key -> Long.valueOf(-8).equals(ready.get(0).getExtras().get(key))));
        try {
            VGuardFactory.getInstance();
            fail();
        } catch (VGException expected) {
            assertNotNull(VGuardCore.instance);
        }
    }

    @Test
    public void resumeAndPauseAreForwardedOnlyOnceReady() {
        MainApplication app = new MainApplication();
        app.attachBaseContext(base);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        app.onActivityResumed(activity);
        assertNull(app.lifecycleHook);
        app.onActivityCreated(activity, null);
        waitFor(() -> app.vGuard != null);
        app.onActivityPaused(activity);
        assertTrue(AppInBackgroundFinder.getInstance().wasInBackground());
        app.onActivityResumed(activity);
        assertFalse(AppInBackgroundFinder.getInstance().wasInBackground());
    }

    @Test
    public void destroyingTheLastMainActivityStopsAndRestarts() {
        MainApplication app = started(base);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        app.onActivityDestroyed(activity);
        assertNull(app.vGuard);
        assertFalse(vos.started);
        assertFalse(LocalBroadcastManager.getInstance(base).sendBroadcast(new Intent("vkey.android.vguard.Finish")));
        app.onActivityCreated(activity, null);
        waitFor(() -> app.vGuard != null);
        assertTrue(vos.started);
    }

    @Test
    public void finishKillsTheProcess() {
        started(base);
        LocalBroadcastManager.getInstance(base).sendBroadcast(new Intent("vkey.android.vguard.Finish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
