// Stand-in for the tracker library's event payload (payload.TrackerPayload): a small working
// replacement written from this app's calls, not the library's code. A map of an event's fields.
package payload;

import java.util.HashMap;
import java.util.Map;

public class TrackerPayload {
  private final HashMap<String, Object> map = new HashMap<>();

  /** Adds a field; a null value leaves the field out. */
  public void add(String key, Object value) {
    if (value != null) {
      map.put(key, value);
    }
  }

  public Map<String, Object> getMap() {
    return map;
  }
}
