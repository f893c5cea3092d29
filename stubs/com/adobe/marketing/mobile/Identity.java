// Stand-in for Adobe Mobile SDK's Identity extension: f() registers it; this stand-in has no extension
// to run, so registering does nothing.
package com.adobe.marketing.mobile;

public final class Identity {

    private Identity() {
    }

    public static void f() throws InvalidInitException {
    }
}
