package app.tracker;

/**
 * Identifies what type of environment the tracker will run in.
 * It selects the collector host and the tag under which the tracker is created.
 */
public enum Environment {
  /**
   * Should be used if the tracker is being used in the development environment. The tag
   * gets the suffix " Development".
   */
  DEVELOPMENT,

  /**
   * Should be used if the tracker is being used in the staging environment. The tag
   * gets the suffix " Staging".
   */
  STAGING,

  /**
   * Should be used for production apps. Uses the production collector and logs errors only.
   */
  PRODUCTION;

  private String host;

  /**
   * Default tag is the bare class name. The static block overrides it per constant.
   */
  private String tag = AnalyticsTracker.class.getSimpleName();

  /**
   * Protocol and method have no setter, so every environment shares these values.
   */
  private ed.f_2 protocol = ed.f_2.HTTPS;

  private ed.c_2 method = ed.c_2.POST;

  private kd.c_2 logLevel = kd.c_2.VERBOSE;

  static {
    // Enum constants are built before this static block runs, so their per-environment values are
    // set here.
    DEVELOPMENT.tag = AnalyticsTracker.class.getSimpleName() + " Development";
    DEVELOPMENT.host = "collector.tracker.example";

    STAGING.tag = AnalyticsTracker.class.getSimpleName() + " Staging";
    STAGING.host = "collector.tracker.example";

    PRODUCTION.tag = AnalyticsTracker.class.getSimpleName();
    PRODUCTION.host = "mobile-collector.tracker.example";
    // Only production starts at ERROR. Every other environment keeps VERBOSE.
    PRODUCTION.logLevel = kd.c_2.ERROR;
  }

  public String getHost() {
    return host;
  }

  public kd.c_2 getLogLevel() {
    return logLevel;
  }

  public ed.c_2 getMethod() {
    return method;
  }

  public String getTag() {
    return tag;
  }

  public ed.f_2 getProtocol() {
    return protocol;
  }

  /**
   * This changes the shared enum constant, so later readers of this environment see the new level.
   */
  public void setLogLevel(kd.c_2 logLevel) {
    this.logLevel = logLevel;
  }

}
