package com.caldefen.android;

/**
 * Receives the outcome of a firmware or log upload.
 */
public interface ResponseCallback {
    void onFirmwareUploadResponse(String response);

    void onLogUploadResponse(String response);

    void onUploadError(String error);
}
