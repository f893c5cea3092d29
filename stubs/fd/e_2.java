// Stand-in for the tracker library's screen view event (called as fd.e_2): a small working
// replacement written from this app's calls, not the library's code.
package fd;

import payload.TrackerPayload;

public class e_2 extends d_2 {
  private final String name;

  private e_2(String name) {
    this.name = name;
  }

  public static b_2 j() {
    return new b_2();
  }

  @Override
  void addFields(TrackerPayload payload) {
    payload.add("event", "screen_view");
    payload.add("name", name);
  }

  public static class b_2 {
    private String name;

    public b_2 y(String name) {
      this.name = name;
      return this;
    }

    public e_2 v() {
      return new e_2(name);
    }
  }
}
