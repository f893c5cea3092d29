package app.tracker;

/**
 * Log levels offered by the tracker configuration.
 */
public enum TrackerLogLevel {

  VERBOSE,

  DEBUG,

  ERROR
}
