package com.caldefen.android;

/**
 * Sync check payload: three hash strings plus device and customer ids.
 */
public final class SyncCheckRequest
{

    @JsonCodec.JsonKey("td_hash")
    public String tdHash;
    @JsonCodec.JsonKey("ad_hash")
    public String adHash;
    @JsonCodec.JsonKey("dd_hash")
    public String ddHash;
    @JsonCodec.JsonKey("device_id")
    public String deviceId;
    @JsonCodec.JsonKey("customer_id")
    public String customerId;

}
