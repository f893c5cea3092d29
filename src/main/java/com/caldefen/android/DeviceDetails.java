package com.caldefen.android;

/**
 * Device description payload; every field, including device_location, is a plain string.
 */
public final class DeviceDetails
{

    @JsonCodec.JsonKey("os_ver")
    public String osVer;
    @JsonCodec.JsonKey("os")
    public String os;
    @JsonCodec.JsonKey("model")
    public String model;
    @JsonCodec.JsonKey("type")
    public String type;
    @JsonCodec.JsonKey("architecture")
    public String architecture;
    @JsonCodec.JsonKey("device_location")
    public String deviceLocation;
    @JsonCodec.JsonKey("device_id")
    public String deviceId;

}
