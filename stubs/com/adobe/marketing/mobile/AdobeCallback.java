// Stand-in for Adobe Mobile SDK's AdobeCallback: a(value) is called with the result of a call.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {

    void a(T value);
}
