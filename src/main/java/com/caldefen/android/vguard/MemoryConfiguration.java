package com.caldefen.android.vguard;

/**
 * Memory set-up for the engine load: HIGH takes the variant with explicit buffer sizes.
 */
public enum MemoryConfiguration {
    DEFAULT,
    HIGH
}
