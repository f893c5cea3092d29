package com.caldefen.android.secure.net;

/**
 * A server's answer to one SDK request: its HTTP status and its body.
 */
public final class Response {
    public int responseCode;
    public byte[] response;

    Response(int responseCode, byte[] response) {
        this.responseCode = responseCode;
        this.response = response;
    }
}
