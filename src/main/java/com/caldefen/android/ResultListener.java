package com.caldefen.android;

/**
 * Receives the result of a core task.
 */
public interface ResultListener {
    void onResult(TaskResult result);
}
