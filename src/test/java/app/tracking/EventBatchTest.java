package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import payload.SelfDescribingJson;
import payload.TrackerPayload;

public class EventBatchTest {

  @Test
  public void payloadsBecomeOneBatchAndSingleKeepsTimestamp() {
    TrackerPayload first = payload("ua-1");
    TrackerPayload second = payload("ua-2");
    List<Long> timestamps = Arrays.asList(1L, 2L);

    EventBatch batch = new EventBatch(Arrays.asList(first, second), timestamps);

    assertTrue(batch.event instanceof SelfDescribingJson);
    Map<String, Object> map = batch.event.getMap();
    assertTrue(((String) map.get("schema")).contains("/payload_data/"));
    assertEquals(Arrays.asList(first.getMap(), second.getMap()), map.get("data"));
    assertEquals("ua-2", batch.userAgent);
    assertEquals(timestamps, batch.timestamps);
    assertFalse(batch.isDeferred);

    EventBatch single = new EventBatch(first, 42L, true);
    assertEquals(Collections.singletonList(42L), single.timestamps);
    assertEquals("ua-1", single.userAgent);
  }

  private static TrackerPayload payload(String userAgent) {
    TrackerPayload payload = new TrackerPayload();
    payload.add("ua", userAgent);
    return payload;
  }
}
