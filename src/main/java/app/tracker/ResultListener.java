package app.tracker;

/**
 * Used as a callback to inform on the Result of the events sent.
 */
public interface ResultListener {
  /**
   *
   * @param failed Number of events that failed to be sent.
   * @param success Number of events that were sent.
   */
  void onResult(int failed, int success);
}
