package com.caldefen.android.internal.vguard.cache;

/**
 * A request kept in the SDK database until its answer arrives: its kind, its payload and its row id.
 */
public final class HttpRequest {
    public static final int APPLICATION = 1;
    public static final int STACKTRACE = 2;
    public static final int THREAT_REPORT = 3;

    public final int kind;
    public final String payload;
    public long id;

    public HttpRequest(int kind, String payload, long id) {
        this.kind = kind;
        this.payload = payload;
        this.id = id;
    }
}
