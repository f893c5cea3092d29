/*
 * Stand-in for the SDK's native threat engine. The engine is device code that the JVM cannot
 * load; this class does in Java what can be done here (the su file check looks whether the files
 * exist) and answers "not done" for what needs the device's runtime (dex optimisation).
 */
package com.caldefen.android.internal.vguard.engine;

import java.io.File;

public final class NativeThreatsChecker {
    /** dexOptFunction's answer when no optimised dex was written; 0 means one was. */
    public static final int NOT_DONE = -1;

    /** True when one of the first count paths names an existing file. */
    public boolean checkForSuFilesNative(String[] paths, int count) {
        for (int i = 0; i < count && i < paths.length; i++) {
            if (paths[i] != null && new File(paths[i]).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Dex optimisation of sourceDir into outputPath needs the device's runtime: not done here. */
    public int dexOptFunction(String sourceDir, String outputPath) {
        return NOT_DONE;
    }
}
