// Stand-in for the tracker library's log level (called as kd.c_2): a small working replacement
// written from this app's calls, not the library's code. Levels run from most to least verbose.
package kd;

public enum c_2 {
  VERBOSE,
  DEBUG,
  ERROR
}
