package com.caldefen.android;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Flags a running process of a hooking app, with EnvironmentChecker's signature. The hooking-app
 * list is EnvironmentChecker's: the configuration's list joined with its defaults.
 */
final class ProcessChecker implements ArtifactSource {

    @Override
    public List detectThreats() {
        List threats = new ArrayList<>();
        Context context = AppConfig.getContext();
        List<String> hookApps = Arrays.asList(
                new EnvironmentChecker(context, PackageScanner.loadThreatConfig(AppConfig.config)).managerPaths);
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (hookApps.contains(process.processName)
                        || (process.pkgList != null && !Collections.disjoint(hookApps, Arrays.asList(process.pkgList)))) {
                    threats.add(EnvironmentChecker.signature());
                    break;
                }
            }
        }
        return threats;
    }
}
