// Stand-in for the tracker library's self-describing JSON (payload.SelfDescribingJson): a small
// working replacement written from this app's calls, not the library's code. A payload holding a
// schema name and the data it describes.
package payload;

public class SelfDescribingJson extends TrackerPayload {
  public SelfDescribingJson(String schema, Object data) {
    add("schema", schema);
    add("data", data);
  }
}
