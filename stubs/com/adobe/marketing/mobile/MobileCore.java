// Stand-in for Adobe Mobile SDK's MobileCore (a marketing service; nothing is sent anywhere): plain
// stand-in; v(callback) calls the callback.
package com.adobe.marketing.mobile;

import android.app.Application;

public final class MobileCore {

    private MobileCore() {
    }

    public static void setApplication(Application app) {
    }

    public static void setWrapperType(WrapperType type) {
    }

    public static void v(AdobeCallback<Object> callback) throws InvalidInitException {
        callback.a(null);
    }

    // Configures the core with the app id of its remote configuration.
    public static void d(String id) {
    }
}
