// Stand-in for the tracker library's tracker (called as cd.q_2): a small working replacement
// written from this app's calls, not the library's code. The tracker adds its namespace, platform
// and the subject's user agent to each event and, when sending is on, hands it to its emitter.
package cd;

import android.content.Context;
import android.util.Log;

import payload.TrackerPayload;

public class q_2 {
  private static q_2 current;

  private final e_2 emitter;
  private final String tag;
  private final String namespace;
  private final kd.c_2 logLevel;
  private final a_2 platform;
  private final o_2 subject;
  private final boolean debug;
  private final boolean sendEnabled;

  private q_2(b_2 builder) {
    emitter = builder.emitter;
    tag = builder.tag;
    namespace = builder.namespace;
    logLevel = builder.logLevel;
    platform = builder.platform;
    subject = builder.subject;
    debug = builder.debug;
    sendEnabled = builder.sendEnabled;
  }

  /** Closes the current tracker: its emitter sends what it already holds and takes no more. */
  public static void h() {
    if (current != null) {
      current.emitter.shutdown();
      current = null;
    }
  }

  /** Makes the tracker the current one and returns it. */
  public static q_2 m(q_2 tracker) {
    current = tracker;
    return tracker;
  }

  public void u(fd.d_2 event) {
    if (!sendEnabled) {
      if (logs(kd.c_2.VERBOSE)) {
        Log.v(tag, "Sending is off, event dropped");
      }
      return;
    }
    TrackerPayload payload = event.payload();
    payload.add("namespace", namespace);
    payload.add("platform", platform.name());
    payload.add("ua", subject != null ? subject.userAgent() : null);
    if (debug && logs(kd.c_2.DEBUG)) {
      Log.d(tag, "Tracking " + payload.getMap());
    }
    emitter.add(payload);
  }

  private boolean logs(kd.c_2 level) {
    return level.compareTo(logLevel) >= 0;
  }

  public static class b_2 {
    private final e_2 emitter;
    private final String tag;
    private final String namespace;
    private kd.c_2 logLevel = kd.c_2.ERROR;
    private a_2 platform = a_2.Mobile;
    private o_2 subject;
    private boolean debug;
    private boolean sendEnabled = true;

    /** The context is taken as callers pass it; this tracker needs nothing from it. */
    public b_2(e_2 emitter, String tag, String namespace, Context context) {
      this.emitter = emitter;
      this.tag = tag;
      this.namespace = namespace;
    }

    public b_2 i(kd.c_2 logLevel) {
      this.logLevel = logLevel;
      return this;
    }

    public b_2 l(a_2 platform) {
      this.platform = platform;
      return this;
    }

    public b_2 p(o_2 subject) {
      this.subject = subject;
      return this;
    }

    public b_2 g(boolean debug) {
      this.debug = debug;
      return this;
    }

    public b_2 n(boolean sendEnabled) {
      this.sendEnabled = sendEnabled;
      return this;
    }

    // The other switches and intervals: nothing here acts on them.
    public b_2 a(boolean on) {
      return this;
    }

    public b_2 b(boolean on) {
      return this;
    }

    public b_2 d(boolean on) {
      return this;
    }

    public b_2 h(boolean on) {
      return this;
    }

    public b_2 j(boolean on) {
      return this;
    }

    public b_2 k(boolean on) {
      return this;
    }

    public b_2 m(boolean on) {
      return this;
    }

    public b_2 o(boolean on) {
      return this;
    }

    public b_2 q(int count) {
      return this;
    }

    public b_2 f(long interval) {
      return this;
    }

    public b_2 c(long interval) {
      return this;
    }

    public q_2 e() {
      return new q_2(this);
    }
  }
}
