package com.caldefen.android.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside the process: receivers registered with a filter get each matching intent on
 * the main thread, after sendBroadcast returns.
 */
public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Object[]{receiver, filter});
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            registrations.removeIf(entry -> entry[0] == receiver);
        }
    }

    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (registrations) {
            for (Object[] entry : registrations) {
                IntentFilter filter = (IntentFilter) entry[1];
                if (filter.match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add((BroadcastReceiver) entry[0]);
                }
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            handler.post(() -> receiver.onReceive(context, intent));
        }
        return !targets.isEmpty();
    }
}
