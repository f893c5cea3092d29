package com.caldefen.android;

import java.util.List;

/**
 * The outcome of a core task: an error, or its results (ResultEntry first).
 */
public final class TaskResult {
    public final Exception error;
    public final List results;

    public TaskResult(Exception error, List results) {
        this.error = error;
        this.results = results;
    }
}
