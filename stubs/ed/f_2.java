// Stand-in for the tracker library's request protocol (called as ed.f_2): a small working
// replacement written from this app's calls, not the library's code.
package ed;

public enum f_2 {
  HTTPS
}
