package com.caldefen.android;

/**
 * App and component version fields plus signer hash and bundle id, each mapped to the JSON key in
 * its annotation.
 */
public final class AppInfo
{

    @JsonCodec.JsonKey("app_signatory_hash")
    public String appSignatoryHash;
    @JsonCodec.JsonKey("ta_pki_ver")
    public String taPkiVer;
    @JsonCodec.JsonKey("ta_otp_ver")
    public String taOtpVer;
    @JsonCodec.JsonKey("vos_firmware_ver")
    public String vosFirmwareVer;
    @JsonCodec.JsonKey("vos_processor_ver")
    public String vosProcessorVer;
    @JsonCodec.JsonKey("vtap_ver")
    public String vtapVer;
    @JsonCodec.JsonKey("vg_ver")
    public String vgVer;
    @JsonCodec.JsonKey("app_bundle_id")
    public String appBundleId;

}
