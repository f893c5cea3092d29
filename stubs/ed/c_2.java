// Stand-in for the tracker library's request method (called as ed.c_2): a small working
// replacement written from this app's calls, not the library's code.
package ed;

public enum c_2 {
  POST
}
