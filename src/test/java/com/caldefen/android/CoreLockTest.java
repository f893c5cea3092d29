package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.vguard.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lock action, as the core registers its receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreLockTest {

    @Test
    public void lockActionLocksVosUnlessSkippedAndIsForwarded() {
        Application context = RuntimeEnvironment.getApplication();
        AppConfig.setContext(context);
        AppConfig.databaseHandler = new DatabaseHandler(context);
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        VGuardCore core = new VGuardCore(context, true);
        core.prepare(context);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        List<Intent> forwarded = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                forwarded.add(intent);
            }
        }, new IntentFilter(LockActionReceiver.lockAction()));

        int locks = core.vosStarter.vos.lockCount;
        context.sendBroadcast(new Intent(LockActionReceiver.lockAction()).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, forwarded.size());
        assertEquals(locks + 1, core.vosStarter.vos.lockCount);
        locks = core.vosStarter.vos.lockCount;

        core.skipLock = true;
        context.sendBroadcast(new Intent(LockActionReceiver.lockAction()).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, forwarded.size());
        assertEquals(locks, core.vosStarter.vos.lockCount);
    }
}
