/*
 * Declares a check for whether a roll over is needed, and the action that performs it.
 */
package app.storage;

public interface RollOverTarget {
  boolean isRollOverNeeded();
  void rollOver();
}
