package com.caldefen.android;

import android.Manifest;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.support.permission.PermissionResultCallback;

/**
 * Records the outcome of the location permission request; when granted, the tracker starts its
 * location updates and hands them to the core.
 */
final class PermissionCallback implements PermissionResultCallback {
    private final LocationTracker tracker;
    private final VGuardCore owner;

    PermissionCallback(LocationTracker tracker, VGuardCore owner) {
        this.tracker = tracker;
        this.owner = owner;
    }

    @Override
    public void onError(String cause) {
        AlertManager.getInstance().ready = false;
        AppConfig.databaseHandler.addLog(VGuardCore.TAG, cause, true);
    }

    @Override
    public void onResult(PermissionResponse response) {
        boolean granted = response.isGranted();
        AlertManager.getInstance().ready = granted;
        if (granted) {
            tracker.startUpdates(owner);
            // A grant after the scans: the permission step reports again, so the queue shows now
            // that ready is set.
            AlertManager.getInstance().update(tracker.context, Manifest.permission.ACCESS_FINE_LOCATION, true);
        }
    }
}
