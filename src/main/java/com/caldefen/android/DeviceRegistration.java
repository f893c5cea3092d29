package com.caldefen.android;

/**
 * Registration payload; app_info holds a nested AppInfo object, not a string.
 */
public final class DeviceRegistration
{

    @JsonCodec.JsonKey("ad_hash")
    public String adHash;
    @JsonCodec.JsonKey("device_id")
    public String deviceId;
    @JsonCodec.JsonKey("app_info")
    public AppInfo appInfo;
    @JsonCodec.JsonKey("customer_id")
    public String customerId;

}
