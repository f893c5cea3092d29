package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import payload.TrackerPayload;

public class EventBatchTest {

  @Test
  public void payloadsBecomeOneBatchWithTheLastUserAgent() {
    TrackerPayload first = payload("ua-1");
    TrackerPayload second = payload("ua-2");

    EventBatch batch = new EventBatch(Arrays.asList(first, second), Arrays.asList(1L, 2L));

    Map<String, Object> map = batch.event.getMap();
    assertTrue(((String) map.get("schema")).contains("/payload_data/"));
    assertEquals(Arrays.asList(first.getMap(), second.getMap()), map.get("data"));
    assertEquals("ua-2", batch.userAgent);
  }

  private static TrackerPayload payload(String userAgent) {
    TrackerPayload payload = new TrackerPayload();
    payload.add("ua", userAgent);
    return payload;
  }
}
