// Stand-in for Adobe Mobile SDK's WrapperType: the cross-platform framework the app is written in.
package com.adobe.marketing.mobile;

public enum WrapperType {
    REACT_NATIVE
}
