package com.caldefen.android;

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
        final byte[] data = LocationComponent.encodedBytes;
        LocationComponent.decode(data[70], data[14], data[15]);
        LocationComponent.decode(data[114], -data[2], data[70]);

        LocationTracker locationTracker = owner.locationComponent.tracker;
        // request permission for VGuard
        requestPermissions(locationTracker, owner);

        AlertManager alertManager = AlertManager.getInstance();
        final byte[] d = LocationTracker.encodedBytes;
        // Runs in both branches once requestPermissions returns, without waiting for
        // PermissionCallback.
        alertManager.report(locationTracker.context, LocationTracker.decode(d[16], 471, d[280]), true);
    }

    private void requestPermissions(final LocationTracker locationTracker, final VGuardCore owner) {
        if (locationTracker.needsPermission) {
            final byte[] d = LocationTracker.encodedBytes;
            LocationTracker.decode(d[330], 418, d[59]);
            LocationTracker.decode(d[330], 215, d[26]);
            // Exactly one permission is requested.
            String[] values = new String[] { LocationTracker.decode(d[44], 272, d[429]) };
            VGuardPermissionManager
                    .requestPermission(locationTracker.context,
                            values, new PermissionCallback(locationTracker, owner));
        } else {
            // With no permission needed, both flags are set directly and no prompt or callback
            // happens.
            AlertManager.getInstance().permissionGranted = true;
            locationTracker.hasLocation = true;
        }
    }
}
