// Stand-in for the tracker library's subject (called as cd.o_2): a small working replacement
// written from this app's calls, not the library's code. The subject carries the user agent that
// the tracker adds to each event.
package cd;

import android.content.Context;

public class o_2 {
  private String userAgent;

  private o_2() {
  }

  public void h(String userAgent) {
    this.userAgent = userAgent;
  }

  String userAgent() {
    return userAgent;
  }

  public static class b_2 {
    /** The subject here holds only the user agent; the app's context is taken as callers pass it. */
    public b_2 c(Context context) {
      return this;
    }

    public o_2 b() {
      return new o_2();
    }
  }
}
