/*
 * Stand-in for the VOS logger's log levels (the native secure virtual OS is device code).
 */
package com.caldefen.vos.vslogger;

public enum LogLevel {
    LOG_LEVEL_INFO,
    LOG_LEVEL_ERROR
}
