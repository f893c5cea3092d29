/*
 * Runnable that attempts a time-based roll over, rolling the target over only when the target
 * reports that one is needed.
 */
package app.storage;

import android.content.Context;

import logging.TrackerLog;

public class RollOverTask implements Runnable {

  private final Context context;

  private final RollOverTarget rollOver;

  public RollOverTask(Context context,
                      RollOverTarget rollOver) {
    this.context = context;
    this.rollOver = rollOver;
  }

  @Override
  public void run() {
    try {
      // This message is logged on every run, even when no roll over follows.
      TrackerLog.info(context, "Performing time based file roll over.");
      if (rollOver.isRollOverNeeded()) {
        rollOver.rollOver();
      }
    } catch (Exception e) {
      // Any exception is caught and logged, so a failed roll over never escapes run.
      TrackerLog.error(context, "Failed to roll over file", e);
    }
  }
}
