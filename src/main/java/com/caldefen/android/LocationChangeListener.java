/*
 * Passes each location fix to the LocationTracker, which applies it with the LocationCallback held
 * here, then stores in the tracker's hasLocation flag whether the fix lies inside the fence. The
 * status and provider callbacks are empty, so only fixes reach the tracker. decode rebuilds
 * strings from the static byte table and touches no tracker state.
 */
package com.caldefen.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationChangeListener implements LocationListener {
    // member variable
    private LocationTracker locationTracker;
    private LocationCallback locationCallback;

    LocationChangeListener(LocationTracker locationTracker, LocationCallback locationCallback) {
        this.locationTracker = locationTracker;
        this.locationCallback = locationCallback;
    }

    @Override
    public void onLocationChanged(Location location) {
        locationTracker.updateLocation(location, locationCallback);

        // Runs after updateLocation, so isInsideFence sees the tracker with the new location already
        // applied.
        locationTracker.hasLocation = locationTracker.isInsideFence(location);

        final byte[] data = encodedBytes;
        byte b1 = data[57];
        decode(55, b1, b1).intern();
        byte b3 = data[18];
        decode(data[6], b3, b3).intern();
        boolean hasLocation = locationTracker.hasLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Builds k * 49 + 8 chars: the first from 71 + j * 38, each next one by subtracting the table
     * entry at the running index, starting at i + 5, and adding 2. With data[57] = 0, decode(55,
     * 0, 0) gives 8 chars from entries 60 to 66, the table's end.
     */
    private static String decode(final int i, final int j, final int k) {
        int index = i + 4;
        int value = 71 + j * 38;
        final byte[] encodedBytes = LocationChangeListener.encodedBytes;
        final int length = k * 49 + 8;
        final byte[] array = new byte[length];
        int pos = 0;
        while (true) {
            ++index;
            final int next = pos + 1;
            array[pos] = (byte) value;
            if (next == length) {
                return new String(array, 0);
            }
            value = value - encodedBytes[index] + 2;
            pos = next;
        }
    }

    private static final byte[] encodedBytes = {90, 114, 125, 37, 40, -39, -1, 41, -33, 14, 4, -17, 13, -4, 3, 36, -27, -8, 1, 17, -7, 11, -11, 84, -77, 3, 36, -33, 14, 4, -17, 13, -4, 3, 45, -35, 9, -11, 9, 4, 3, 58, 14, -85, 16, -9, 14, 1, -3, 80, -69, 4, -8, 11, 3, -7, 13, 0, 45, 28, -28, -8, 43, -29, -7, 13, 0,};
}
