package com.caldefen.android;

/**
 * The threat lists of the SDK configuration, as PackageScanner reads them; a list that is absent
 * or empty is null, and the checkers then use their own defaults.
 */
final class ThreatConfig {
    /** Directories that may hold the su binary (RootChecker). */
    String[] rootBinaryPaths;
    /** Files of root managers (EnvironmentChecker). */
    String[] rootManagerPaths;
    /** su files (RootChecker). */
    String[] suFilePaths;
    /** Directories that must stay empty (RootChecker). */
    String[] busyboxPaths;
    /** Packages of hooking apps (EnvironmentChecker, ProcessChecker). */
    String[] hookAppPackages;
    /** Packages of root and other dangerous apps (RootChecker, AppChecker). */
    String[] dangerousPackages;
}
