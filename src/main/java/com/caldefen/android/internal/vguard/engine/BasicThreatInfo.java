package com.caldefen.android.internal.vguard.engine;

/**
 * A detected threat as the engine hands it on: name, version, category and, where known, a detail.
 */
public final class BasicThreatInfo {
    public final String name;
    public final String version;
    public final String category;
    public final String detail;

    public BasicThreatInfo(String name, String version, String category) {
        this(name, version, category, null);
    }

    public BasicThreatInfo(String name, String version, String category, String detail) {
        this.name = name;
        this.version = version;
        this.category = category;
        this.detail = detail;
    }
}
