/*
 * Runnable that subscribes a LocationTracker to location updates. It looks up the LocationManager
 * system service once and caches it on the tracker. It then registers the tracker's changeListener
 * and updateListener on two providers named by decoded strings, each with a 30 second minimum
 * interval and a 100 metre minimum distance.
 */
package com.caldefen.android;

import android.content.Context;
import android.location.LocationManager;

final class LocationUpdateRequester implements Runnable {
    private static final byte[] encodedBytes={76,81,-121,-81,6,0,-12,12,0,-11,0,-10,0,-15,-5,16,-14,3,-4};

    private LocationTracker tracker;

    LocationUpdateRequester(LocationTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Builds size + 3 characters starting at 110 - seed; each next character adds the step at
     * index, which starts at 12 - offset * 2, plus 3.
     */
    private static String decodeString(int size, int offset, int seed) {
        byte[] table = encodedBytes;
        int length = size + 3;
        int index = 12 - offset * 2;
        int value = 110 - seed;
        byte[] res = new byte[length];
        int pos = -1;
        int last = length - 1;
        while (true) {
            pos++;
            res[pos] = (byte) value;
            if (pos == last) {
                return new String(res, 0);
            }
            byte step = table[index];
            index++;
            value = value + step + 3;
        }
    }

    @Override
    public final void run() {
        // The null check lets repeated runs reuse the cached manager instead of fetching the
        // service again.
        if (this.tracker.locationManager == null) {
            LocationTracker tracker = this.tracker;
            Context context = tracker.context;
            byte[] table = encodedBytes;
            int size = -table[14];
            byte offset = table[5];
            tracker.locationManager = (LocationManager) context.getSystemService(decodeString(size, offset, offset + 2).intern());
        }
        LocationManager manager = this.tracker.locationManager;
        byte[] table = encodedBytes;
        // This overload delivers callbacks on the calling thread's Looper, so run() must execute
        // on a thread that has one, and the app needs location permission or Android throws
        // SecurityException.
        manager.requestLocationUpdates(decodeString(-table[18], table[17], table[5]).intern(),
                30000L, 100.0F, this.tracker.changeListener);
        LocationManager secondManager = this.tracker.locationManager;
        byte size = table[5];
        int offset = -table[18];
        secondManager.requestLocationUpdates(decodeString(size, offset, offset + 3).intern(),
                30000L, 100.0F, this.tracker.updateListener);
    }
}
