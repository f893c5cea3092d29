package com.caldefen.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

/**
 * Follows the device's location for the geofence that the configuration sets. ScheduleChecker
 * builds it, PermissionRequestTask asks for the permission it needs, and once that is granted its
 * two listeners get fixes from the location manager. A fix outside the fence queues the location
 * alert.
 */
final class LocationTracker {
    final Context context;
    /** True when the geofence is on, so fixes (and the permission for them) are needed. */
    final boolean needsPermission;
    /** Whether the last fix was inside the fence; also set when no fix is needed. */
    volatile boolean hasLocation;
    LocationManager locationManager;
    LocationListener changeListener;
    LocationListener updateListener;
    private final ScheduleParams params;
    private final Handler handler;

    /** The geofence settings read from the configuration. */
    static final class ScheduleParams {
        final Context context;
        boolean enabled;
        double latitude;
        double longitude;
        double radius;

        ScheduleParams(Context context) {
            this.context = context;
        }
    }

    LocationTracker(ScheduleParams params) {
        this.params = params;
        this.context = params.context;
        this.needsPermission = params.enabled;
        this.handler = new Handler(context.getMainLooper());
    }

    /** Creates the two listeners and registers them on the main looper. */
    void startUpdates(LocationCallback callback) {
        changeListener = new LocationChangeListener(this, callback);
        updateListener = new LocationUpdateListener(this, callback);
        handler.post(new LocationUpdateRequester(this));
    }

    /** Takes a new fix: one outside the fence posts the location alert. */
    void updateLocation(Location location, LocationCallback callback) {
        if (!isInsideFence(location)) {
            handler.post(new DelayedRequestTask(this));
        }
    }

    /** Whether the fix lies within the configured radius of the configured point. */
    boolean isInsideFence(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(params.latitude, params.longitude, location.getLatitude(),
                location.getLongitude(), distance);
        return distance[0] <= params.radius;
    }
}
