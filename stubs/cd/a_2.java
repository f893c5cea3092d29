// Stand-in for the tracker library's device platform (called as cd.a_2): a small working
// replacement written from this app's calls, not the library's code.
package cd;

public enum a_2 {
  Mobile
}
