// Stand-in for Adobe Mobile SDK's InvalidInitException: an extension or the core could not start.
package com.adobe.marketing.mobile;

public class InvalidInitException extends Exception {
}
