package com.caldefen.android;

import android.Manifest;

import com.caldefen.android.support.permission.VGuardPermissionManager;

/**
 * Requests the location permission when the tracker needs it, otherwise marks it granted, then
 * reports through AlertManager.
 */
final class PermissionRequestTask implements Runnable {
    private VGuardCore owner;

    PermissionRequestTask(VGuardCore owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LocationTracker locationTracker = owner.locationComponent.tracker;
        // request permission for VGuard
        requestPermissions(locationTracker, owner);

        AlertManager alertManager = AlertManager.getInstance();
        // Runs in both branches once requestPermissions returns, without waiting for
        // PermissionCallback. The permission step reports under the permission's name, a source of
        // its own: the update re-checks the required sources now that ready may be set.
        alertManager.update(locationTracker.context, Manifest.permission.ACCESS_FINE_LOCATION, true);
    }

    private void requestPermissions(final LocationTracker locationTracker, final VGuardCore owner) {
        if (locationTracker.needsPermission) {
            // Exactly one permission is requested.
            String[] values = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
            VGuardPermissionManager
                    .requestPermission(locationTracker.context,
                            values, new PermissionCallback(locationTracker, owner));
        } else {
            // With no permission needed, both flags are set directly and no prompt or callback
            // happens.
            AlertManager.getInstance().ready = true;
            locationTracker.hasLocation = true;
        }
    }
}
