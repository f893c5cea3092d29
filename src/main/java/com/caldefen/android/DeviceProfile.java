package com.caldefen.android;

/**
 * The device as the set-up step registers it: its id and its model.
 */
public final class DeviceProfile {
    public final String deviceId;
    public final String model;

    public DeviceProfile(String deviceId, String model) {
        this.deviceId = deviceId;
        this.model = model;
    }
}
