// Stand-in for Adobe Mobile SDK's Lifecycle extension: b() registers it; this stand-in has no extension
// to run, so registering does nothing.
package com.adobe.marketing.mobile;

public final class Lifecycle {

    private Lifecycle() {
    }

    public static void b() throws InvalidInitException {
    }
}
