package com.caldefen.android;

/**
 * One value of a TaskResult.
 */
public final class ResultEntry {
    public final String value;

    public ResultEntry(String value) {
        this.value = value;
    }
}
