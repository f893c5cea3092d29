package app.tracker;

/**
 * Configuration of the tracker.
 */
public class TrackerConfig {

  /**
   * Defaults to staging, with sending enabled and debug off.
   */
  private Environment environment = Environment.STAGING;

  private kd.c_2 logLevel = kd.c_2.VERBOSE;

  private boolean debug = false;

  private boolean sendEnabled = true;

  public Environment getEnvironment() {
    return environment;
  }

  public kd.c_2 getLogLevel() {
    return logLevel;
  }

  public boolean isDebug() {
    return debug;
  }

  public boolean isSendEnabled() {
    return sendEnabled;
  }

  public void setEnvironment(Environment environment) {
    this.environment = environment;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  /**
   * Set the log level for the underlying tracker library.
   *
   * @param logLevel A smaller enum so that this configuration class does not have to expose all
   *                 of the library's log levels.
   */
  public void setLogLevel(TrackerLogLevel logLevel) {
    kd.c_2 level;

    // A null logLevel throws NullPointerException here. VERBOSE and any other value fall through
    // to VERBOSE.
    switch (logLevel) {
      case ERROR:
        level = kd.c_2.ERROR;
        break;
      case DEBUG:
        level = kd.c_2.DEBUG;
        break;
      default:
        level = kd.c_2.VERBOSE;
    }

    this.logLevel = level;
  }

  public void setSendEnabled(boolean sendEnabled) {
    this.sendEnabled = sendEnabled;
  }
}
