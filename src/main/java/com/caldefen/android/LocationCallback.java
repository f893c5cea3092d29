package com.caldefen.android;

import java.util.List;

/**
 * Receives a list of scan results under the key of the scan that found them.
 */
public interface LocationCallback {
    void accept(List list, String key);
}
