package com.caldefen.android;

/**
 * Part of a SessionConfig; it carries nothing that the SDK reads.
 */
public final class Analyzer {
}
