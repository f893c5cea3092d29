/*
 * Coordinates a static queue of pending AlertItems with a map of sources that have reported in.
 * update records each source, and once the required set is present it calls show on the queue.
 * show sorts the queue by priority, clones the head item into item, and posts an AlertDisplayTask
 * on the main thread. startDialogActivity registers an AlertReceiver and launches VGDialogActivity
 * with the alert's texts and priorities as extras. When the result broadcast arrives, the receiver
 * removes the head item or clears the queue, calls show for the next item, and unregisters itself.
 * show calls reset once the queue is empty.
 */
package com.caldefen.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.AppInBackgroundFinder;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGDialogActivity;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlertManager {
    AlertItem item;
    private AlertDialog.Builder dialogBuilder;
    AlertReceiver receiver;
    private Handler handler;
    String buttonText;

    /**
     * Static and volatile. show sets it before posting a display and clears it when the app was in
     * the background. reset also clears it. update does not call show while it is true.
     */
    private static volatile boolean busy = false;

    /**
     * Duplicates are rejected in add by AlertItem.equals. Copy-on-write lets the receiver and show
     * read the list while other threads add to it.
     */
    static CopyOnWriteArrayList pending = new CopyOnWriteArrayList();
    /**
     * Maps each source that called update to Boolean.TRUE. reset empties it, so every source must
     * report again before the next cycle.
     */
    private static ConcurrentHashMap flags = new ConcurrentHashMap();
    /**
     * Required only by the alertMode 1 branch of update.
     */
    public boolean ready;
    private static AlertManager instance;
    static final byte[] table = {107, -12, -118, -38, -7, -5, 9, -16, 6, 69,
            -85, 2, -5, -4, 9, -7, 5, 69, -71, -15, -2, 54, 12, -25, -21, 2,
            57, -61, 56, -47, -23, 10, -12, 11, 2, -21, -1, 41, -53, -1, -2, 3,
            -1, 24, -19, -21, 2, 9, -9, -10, 31, 13, 1, -39, 6, -13, -5, 6, 69,
            -85, 9, -9, -10, 49, -39, 6, -13, -5, 6, 25, -31, -12, -3, 82, -68,
            -1, -4, -10, 2, -13, 1, -8, 5, 8, 40, 24, -80, -3, -7, 82, -85, 9,
            -9, -10, 85, -67, -13, 5, -15, -4, 82, -68, -5, 0, 0, -22, 0, 12,
            67, -81, 7, 9, -9, -10, 31, 13, 1, -39, 6, -13, -5, 6, 69, -85, 9,
            -9, -10, 49, -39, 6, -13, -5, 6, 25, -31, -12, -3, 82, -68, -1, -4,
            -10, 2, -13, 1, -8, 5, 8, 40, 24, -4, -19, -3, 18, -13, 29, -36, 9,
            -3, -15, -2, 1, -5, 80, -75, -7, 76, -69, -11, -5, -1, 3, -7, 5,
            69, -70, -7, 6, -13, -5, 6, 69, -4, 9, -3, -4, -19, 9, -8, -1, 13,
            -6, 0, -13, -2, 8, -1, -4, -10, 10, -25, 13, 1, -7, 6, -13, -5, 6,
            -6, -2, 6, -1, -7, 6, -21, 13, 1, -21, 13, 4, -23, 9, -6, 6, 4,
            -23, 9, -6, 6, 4, -29, 9, -1, 7, 9, -13, 6, 5, 55, -46, -23, 10,
            -12, 11, 2, -21, -1, 1, -21, 13, 4, -23, 9, -6, 6, 4, -8, -21, 6,
            5, -11, 11, -1, 6, -16, -2, 16, -8, 0};
    static int seed = 122;

    /**
     * Lazily created. The method is synchronized, so concurrent first calls still get one
     * instance.
     */
    public static synchronized AlertManager getInstance() {
        if (instance == null) {
            instance = new AlertManager();
        }
        return instance;
    }

    // Decodes an obfuscated string from the table.
    private static String decodeString(int b2, int _b1, int l) {
        int b1 = _b1 + 78;
        b2 += 4;
        l += 4;
        byte[] buf0 = table;
        byte buf[] = new byte[l];

        for (int pos = 0; pos != l; ) {
            buf[pos++] = (byte) b1;
            if (pos == l) break;
            b1 = b1 - buf0[++b2] - 2;
        }

        return new String(buf, 0).intern();
    }

    void show(Context context,
              CopyOnWriteArrayList<AlertItem> items) {

        // A null or empty queue takes the reset branch, which ends the current display cycle.
        if (items != null && items.size() > 0) {

            boolean appInBackground = AppInBackgroundFinder.getInstance()
                    .wasInBackground();

            decodeString(seed & 0x1ef, 37, -table[156]);

            // Alerts are not shown while the app was in the background. The queue is left as it
            // is and busy is cleared, so a later update can still show them.
            if (appInBackground) {
                decodeString(seed & 0xaf, (seed & 0xaf) - 5,
                        -table[27]);
                busy = false;
                return;
            }

            // After sorting, index 0 holds the item with the lowest priority value, and that item
            // is the one shown.
            sortAlerts(items);
            // busy is set before the task is posted, so an update arriving in the meantime does
            // not start a second display.
            busy = true;
            this.handler = new Handler(context.getMainLooper());
            dialogBuilder = new AlertDialog.Builder(context);
            try {
                // The head item is cloned, so the priority change below affects only the displayed
                // copy.
                item = (AlertItem) ((AlertItem) items.get(0)).clone();
            } catch (Exception ex) {
                item = null;
                decodeString(154, -table[30],
                        -table[30] - 3);
            }

            if (item == null)
                return;

            String title = item.title;
            String msg = item.message;
            buttonText = item.buttonText;

            // With several queued items the button gets the multi-alert text, and the shown
            // priority is forced to 1. For example, a queue with priorities 3 and 5 shows the
            // priority-3 item's text with priority 1.
            if (items.size() > 1) {
                buttonText = multiAlertButtonText();
                item.priority = 1;
            }

            // The handler runs on the context's main looper, so the display task runs on the UI
            // thread.
            this.handler.post(new AlertDisplayTask(this, msg, context, title));
        } else {
            reset();
        }
    }

    // Registers the receiver for the dialog result and starts the dialog activity.
    static void startDialogActivity(AlertManager manager, Context context,
                                    String title, String message) {

        // Each call creates a new receiver and replaces manager.receiver, and the receiver
        // unregisters manager.receiver once the result arrives.
        manager.receiver = manager.new AlertReceiver();

        LocalBroadcastManager.getInstance(context).registerReceiver(
                manager.receiver, new IntentFilter(resultAction()));

        // NEW_TASK is required because the context passed in need not be an Activity.
        Intent intent = new Intent(context, VGDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString(titleKey(), title);
        bundle.putString(messageKey(), message);
        bundle.putString(buttonKey(), manager.buttonText);
        // manager.item must already be set by show, because both the displayed priority and the
        // original priority are read from it.
        bundle.putInt(decodeString(177,table[50],
                table[103]), manager.item.priority);
        bundle.putInt(decodeString(145,-table[44],
                table[8]),manager.item.originalPriority);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** The button text of several queued alerts: AppConfig.multiAlertButtonText or a built-in default. */
    static String multiAlertButtonText() {
        // A configured text takes precedence. The built-in default is used only when
        // AppConfig.multiAlertButtonText is null.
        return AppConfig.multiAlertButtonText == null ? decodeString(
                table[153],table[103],
                table[103]) : AppConfig.multiAlertButtonText;
    }

    /** The action of the dialog's result broadcast, the one the receiver is registered for. */
    public static String resultAction() {
        return decodeString(180, -table[44], -table[44] + 1);
    }

    /** The extra names the dialog activity reads the title, message and button text from. */
    public static String titleKey() {
        return decodeString(229, -table[3], table[52]);
    }

    public static String messageKey() {
        return decodeString(258, table[50], table[41]);
    }

    public static String buttonKey() {
        return decodeString(seed & 0xa0, table[50], table[110]);
    }

    public static void add(AlertItem alt) {

        // Null is ignored, and items equal to a queued one by priority, title and message are
        // skipped. The contains check and the add are not atomic.
        if (alt != null) {
            if (null != pending && !pending.contains(alt))
                pending.add(alt);
        }
    }

    /**
     * Synchronized on the instance. A snapshot array is sorted with AlertItem.compareTo and
     * written back by index.
     */
    private synchronized void sortAlerts(CopyOnWriteArrayList<AlertItem> items) {

        try {
            Object[] sorts = items.toArray();
            Arrays.sort(sorts);

            for (int i = 0; i < sorts.length; i++) {
                Object obj = sorts[i];
                // If the list shrank after the snapshot, set throws IndexOutOfBoundsException,
                // which the catch absorbs, leaving the list partly reordered.
                if (obj != null)
                    items.set(i, (AlertItem) obj);
            }

        } catch (Exception e) {

            decodeString(table[36], -table[105],
                    table[266]);

        }
    }

    /**
     * Removes the pending dismissTask of the shown item, forgets every reported source, and clears
     * item, so the next cycle starts fresh.
     */
    private void reset() {

        if (item != null) {

            if (item.handler != null) {
                item.handler.removeCallbacks(item.dismissTask);
            }

        }

        if (flags != null)
            flags.clear();

        busy = false;
        item = null;
    }

    public final synchronized void update(Context context, String source,
                                          boolean alert) {

        if (null == flags)
            return;

        // One particular source bypasses the flag checks: it shows the queue at once when no
        // display is running, and it is not recorded in flags.
        if (null != source
                && source.equals(decodeString(203,27, table[16]))) {
            if (busy == false)
                show(context, pending);

            return;
        }

        // ConcurrentHashMap rejects null keys, so a null source throws NullPointerException here.
        flags.put(source, Boolean.TRUE);

        if (null == flags || flags.size() <= 0)
            return;

        // show runs in two cases, and only when busy is false. In the first, four particular
        // sources have reported, ready is true and alertMode is 1. In the second, the first two of
        // those sources have reported and either alertMode is 0 or the config value is not valid.
        if (((null != flags.get(decodeString(-table[24], seed >>> 2, table[83]))
                && (Boolean) flags.get(decodeString(-table[24], seed >>> 2,
                table[83]))
                && null != flags.get(decodeString(233, seed >>> 2, table[8]))
                && (Boolean) flags.get(decodeString(233, seed >>> 2, table[8]))
                && null != flags.get(decodeString(242, -table[105], table[51]))
                && (Boolean) flags.get(decodeString(242,-table[105],
                table[51]))
                && null != flags.get(decodeString(211, -table[105], -table[19]))
                && (Boolean) flags.get(decodeString(211,-table[105],
                -table[19]))
                && ready == true
                && AppConfig.alertMode == 1)

                || (null != flags.get(decodeString(-table[24], seed>>>2,
                table[83]))
                && (Boolean) flags.get(decodeString(-table[24], seed >>> 2,
                table[83]))
                && null != flags.get(decodeString(233, seed >>> 2, table[8]))
                && (Boolean) flags.get(decodeString(233, seed >>> 2, table[8]))
                && (AppConfig.alertMode == 0 || !Utility.isValid(AppConfig.getConfigValue()))))

            && busy == false)
            show(context, pending);
    }

    /**
     * An inner class, so it reaches the manager that registered it through AlertManager.this.
     */
    final class AlertReceiver extends BroadcastReceiver {

        private static final byte[] table = {23, 22, -51, 8, -17, 4, 8, 33,
                -33, 15, -8, 1, -14, 14, -3, 4, 18, -1, 5, -8, 3, 13, 4, 1, -5,
                15, -20, 18, 6, -2, 11, -8, 0, 11};
        private AlertManager manager = AlertManager.this;

        // Decodes an obfuscated string from the receiver's table.
        private static String decodeString(int _b1, int _b2, int l) {
            int b1 = 97 - _b1 * 3;
            int b2 = 4 + _b2;
            l = 8 + l * 16;
            byte[] buf0 = table;
            byte buf[] = new byte[l];

            for (int pos = 0; pos != l; ) {
                buf[pos++] = (byte) b1;
                if (pos == l)
                    break;
                b1 += 3 - buf0[++b2];
            }

            return new String(buf, 0);
        }

        @Override
        public final void onReceive(Context context,
                                    Intent intent) {

            // Broadcasts with any other action are ignored, and the receiver then stays
            // registered.
            if (decodeString(table[32],table[28],
                    table[11]).intern()
                    .equals(intent.getAction())) {

                try {
                    BaseBundle bundle = intent.getExtras();

                    // If the result carries a particular boolean extra set to true, the whole
                    // queue is dropped. Otherwise only the head, the shown item, is removed. For
                    // example, queue [A, B, C] becomes [B, C], and B is shown next.
                    if (bundle != null
                            && bundle.containsKey(decodeString(
                            table[32],table[17],
                            table[32]).intern()))
                        if (bundle
                                .getBoolean(decodeString(table[32],
                                        table[17],
                                        table[32]).intern()))
                            if (!pending.isEmpty())
                                pending.clear();

                    // Exceptions while reading the extras are printed, and the show and unregister
                    // steps below still run.
                    if (pending != null && pending.size() > 0)
                        pending.remove(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (manager.item != null && manager.item.priority > 1
                        && pending.size() == 0) {
                    pending.clear();
                }

                // With an empty queue, show resets the manager. Otherwise it displays the next
                // item.
                manager.show(context, pending);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(
                        manager.receiver);
            }
        }
    }
}
