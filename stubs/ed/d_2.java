// Stand-in for the tracker library's emitter callback (called as ed.d_2): a small working
// replacement written from this app's calls, not the library's code.
package ed;

public interface d_2 {
  /** A send in which some events failed: the counts of sent and of failed events. */
  void a(int success, int failures);

  /** A send in which every event reached the collector: their count. */
  void b(int events);
}
