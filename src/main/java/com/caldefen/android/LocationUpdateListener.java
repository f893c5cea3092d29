/*
 * Location listener bound to one tracker and one LocationCallback; only onLocationChanged does
 * work, and the provider and status callbacks are empty. Each fix updates the tracker and then
 * sets hasLocation from isInsideFence on that same fix, so the flag reflects the latest fix alone.
 */
package com.caldefen.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Forwards each location fix to the tracker and refreshes the tracker's hasLocation flag.
 */
final class LocationUpdateListener implements LocationListener {
    private static final byte[] encodedBytes={84,-125,59,-26,-33,21,13,1,-10,1,-9,-33,33,-14,-4,17,-13,4,-3,-36,27,8,-1,-17,7,-11,11,-84,77,-3,-36,33,-14,-4,17,-13,4,-3,-45,35,-9,11,-9,-4,-3,-58,-14,85,-16,9,-14,-1,3,-80,69,-4,8,-11,-3,7,-13,0,-45,-28,28,8,-43,29,7,-13,0};

    private LocationTracker tracker;
    private LocationCallback config;

    LocationUpdateListener(LocationTracker tracker, LocationCallback config) {
        this.tracker = tracker;
        this.config = config;
    }

    /**
     * Builds size * 53 + 8 characters, so size 0 gives 8 and size 1 gives 61; the first is seed *
     * 38 + 71 and each next one adds table[index] + 2, with index pre-incremented from offset + 4.
     * The result is not interned here, so callers intern it.
     */
    private static String decodeString(int seed, int size, int offset) {
        int value = seed * 38 + 71;
        byte[] table = encodedBytes;
        int index = offset + 4;
        int length = size * 53 + 8;
        byte[] res = new byte[length];
        int pos = 0;
        while (true) {
            int next = pos + 1;
            res[pos] = (byte) value;
            index++;
            if (next == length) {
                return new String(res, 0);
            }
            value = value + table[index] + 2;
            pos = next;
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The tracker receives the new fix before hasLocation is recomputed for it.
        this.tracker.updateLocation(location, this.config);
        LocationTracker tracker = this.tracker;
        // hasLocation is overwritten on every fix, so a fix outside the fence clears a flag that
        // an earlier fix set.
        tracker.hasLocation = tracker.isInsideFence(location);
        byte[] table = encodedBytes;
        byte firstKey = table[61];
        decodeString(firstKey, firstKey, table[2]).intern();
        byte secondKey = table[7];
        decodeString(secondKey, secondKey, table[22]).intern();
        boolean valid = this.tracker.hasLocation;
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
