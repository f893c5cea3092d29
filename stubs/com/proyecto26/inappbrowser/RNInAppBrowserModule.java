// Stand-in for react-native-inappbrowser's RNInAppBrowserModule (the browser itself is not here):
// onStart(activity) binds, through the activity's application, the custom-tabs service of the first
// browser that offers one, so a page can open quickly later.
package com.proyecto26.inappbrowser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class RNInAppBrowserModule {

    private static final String CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static void onStart(Activity activity) {
        Context context = activity.getApplicationContext();
        List<ResolveInfo> browsers = context.getPackageManager()
                .queryIntentServices(new Intent(CUSTOM_TABS_SERVICE), 0);
        if (browsers.isEmpty()) {
            Log.e("RNInAppBrowser", "No browser supported to bind custom tab service");
            return;
        }
        Intent service = new Intent(CUSTOM_TABS_SERVICE).setPackage(browsers.get(0).serviceInfo.packageName);
        context.bindService(service, CONNECTION, Context.BIND_AUTO_CREATE);
    }
}
