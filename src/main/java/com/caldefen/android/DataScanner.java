package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scan's second part: the checks of the app's own files and of the device policy (dex
 * integrity, duplicate zip entries, device admins), run in that order.
 */
final class DataScanner implements ArtifactSource {
    private final List<ArtifactSource> checkers;

    DataScanner(Context context, NativeThreatsChecker nativeChecker) {
        checkers = Arrays.asList(new DexOptChecker(context, nativeChecker), new DuplicateEntryChecker(context),
                new DeviceAdminScanner(context));
    }

    @Override
    public List detectThreats() {
        List result = new ArrayList<>();
        for (ArtifactSource checker : checkers) {
            result.addAll(checker.detectThreats());
        }
        return result;
    }
}
