/*
 * Pairs a tracker payload with the timestamps of the events it covers and the user agent read from
 * each payload's "ua" entry. The single-event constructor can mark the batch as deferred. The list
 * constructor merges the maps of several payloads into one SelfDescribingJson and is never
 * deferred.
 */
package app.tracking;

import payload.SelfDescribingJson;
import payload.TrackerPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventBatch {
  public final List<Long> timestamps;
  public final TrackerPayload event;
  public final boolean isDeferred;
  public final String userAgent;

  public EventBatch(TrackerPayload event, long timestamp, boolean isDeferred) {
    List<Long> timestamps = new ArrayList<>();
    timestamps.add(timestamp);
    this.timestamps = timestamps;
    this.event = event;
    this.isDeferred = isDeferred;
    // Reads "ua" from this event's own map and is null when that key is absent.
    userAgent =  extractUserAgent(event);

  }

  public EventBatch(List<TrackerPayload> events, List<Long> timestamps){
    List<Object> payloads = new ArrayList<>();
    String userAgent = null;
    for(TrackerPayload  payload : events){
      payloads.add(payload.getMap());
      // Each pass overwrites userAgent, so the last payload's value wins. An empty list leaves it
      // null.
      userAgent = extractUserAgent(payload);
    }
    event = new SelfDescribingJson(
            "iglu:com.snowplowanalytics.snowplow/payload_data/jsonschema/1-0-4",
            payloads);
    // The given list is stored as passed in, so it should hold one timestamp per merged payload.
    this.timestamps = timestamps;
    isDeferred = false;
    this.userAgent = userAgent;
  }

  private String extractUserAgent(TrackerPayload payload){
    // getMap must return a HashMap, or this cast throws ClassCastException.
    HashMap map = (HashMap) payload.getMap();
    return (String) map.get("ua");
  }

}
