package app.tracker;

/**
 * Used to receive callback invocations on result of events being sent out.
 */
public interface SentListener {
  /**
   *
   * @param events Number of events sent.
   */
  public void onSent(int events);
}
