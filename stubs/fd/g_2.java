// Stand-in for the tracker library's structured event (called as fd.g_2): a small working
// replacement written from this app's calls, not the library's code.
package fd;

import payload.TrackerPayload;

public class g_2 extends d_2 {
  private final b_2 fields;

  private g_2(b_2 fields) {
    this.fields = fields;
  }

  public static b_2 i() {
    return new b_2();
  }

  @Override
  void addFields(TrackerPayload payload) {
    payload.add("event", "structured");
    payload.add("category", fields.category);
    payload.add("action", fields.action);
    payload.add("label", fields.label);
    payload.add("property", fields.property);
    payload.add("value", fields.value);
  }

  public static class b_2 {
    private String category;
    private String action;
    private String label;
    private String property;
    private Double value;

    public b_2 p(String category) {
      this.category = category;
      return this;
    }

    public b_2 n(String action) {
      this.action = action;
      return this;
    }

    public b_2 q(String label) {
      this.label = label;
      return this;
    }

    public b_2 r(String property) {
      this.property = property;
      return this;
    }

    public b_2 s(Double value) {
      this.value = value;
      return this;
    }

    public g_2 o() {
      return new g_2(this);
    }
  }
}
