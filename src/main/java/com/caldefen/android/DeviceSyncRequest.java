package com.caldefen.android;

/**
 * Device sync payload; device_info holds a nested DeviceDetails object.
 */
public final class DeviceSyncRequest
{

    @JsonCodec.JsonKey("customer_id")
    public String customerId;
    @JsonCodec.JsonKey("dd_hash")
    public String ddHash;
    @JsonCodec.JsonKey("device_info")
    public DeviceDetails deviceInfo;

}
