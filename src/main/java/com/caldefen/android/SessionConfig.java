/*
 * Mutable holder grouping a session's numeric settings, enabled flag, analyzer, detector and
 * policy, with no checks.
 */
package com.caldefen.android;

public final class SessionConfig {
    public int mode;

    public int status;

    public int level;

    public boolean enabled;

    public Analyzer analyzer;

    public LabelCount detector;

    public Policy policy;

    public int count;
}
