package com.caldefen.android;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Flags each installed dangerous app with RootChecker's signature, its detail naming the package.
 * The list is RootChecker's: the given configuration's list joined with its defaults.
 */
final class AppChecker implements ArtifactSource {
    private final Context context;
    private final List<String> dangerousPackages;

    AppChecker(Context context, JSONObject config) {
        this.context = context;
        dangerousPackages = Arrays.asList(new RootChecker(context, PackageScanner.loadThreatConfig(config), null).packageNames);
    }

    @Override
    public List detectThreats() {
        List threats = new ArrayList<>();
        for (Object installed : PackageChecker.getInstance(context).getInstalledPackages(0)) {
            String packageName = ((PackageInfo) installed).packageName;
            if (dangerousPackages.contains(packageName)) {
                ThreatSignature threat = RootChecker.signature();
                if (threat != null) {
                    threat.threatDetail = packageName;
                }
                threats.add(threat);
            }
        }
        return threats;
    }
}
