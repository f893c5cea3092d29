// Stand-in for Adobe Mobile SDK's MobileCore (a marketing service; nothing is sent anywhere): keeps the
// application, wrapper type and app id it is given; v(callback) starts it and calls the callback.
package com.adobe.marketing.mobile;

import android.app.Application;

public final class MobileCore {

    private static Application application;
    private static WrapperType wrapperType;
    private static String appId;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setWrapperType(WrapperType type) {
        wrapperType = type;
    }

    public static void v(AdobeCallback<Object> callback) throws InvalidInitException {
        callback.a(null);
    }

    // Configures the core with the app id of its remote configuration.
    public static void d(String id) {
        appId = id;
    }
}
