// Stand-in for the tracker library's event base (called as fd.d_2): a small working replacement
// written from this app's calls, not the library's code. An event is built from its fields and
// the time it was made.
package fd;

import payload.TrackerPayload;

public abstract class d_2 {
  private final long timestamp = System.currentTimeMillis();

  abstract void addFields(TrackerPayload payload);

  /** The event's fields as a payload. */
  public TrackerPayload payload() {
    TrackerPayload payload = new TrackerPayload();
    addFields(payload);
    payload.add("timestamp", timestamp);
    return payload;
  }
}
