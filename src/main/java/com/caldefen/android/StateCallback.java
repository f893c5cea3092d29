package com.caldefen.android;

/**
 * Callback for start, stop and state changes; onStateChanged receives an int state value.
 */
public interface StateCallback {
    void onStart();

    void onStateChanged(int i);

    void onStop();
}
