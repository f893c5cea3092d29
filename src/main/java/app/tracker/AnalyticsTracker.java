package app.tracker;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

import cd.o_2;
import cd.q_2;

/**
 * A wrapper around the tracker library.
 *
 * Use {@link AnalyticsTracker#startWithEnvironment} to initialize the tracker for an
 * {@link Environment}, or {@link AnalyticsTracker#startWithConfig} to start it with a
 * {@link TrackerConfig}. The default configuration uses the staging environment.
 */
public class AnalyticsTracker {
  private q_2 tracker;

  private Environment environment;

  private Context context;

  /**
   * startWithEnvironment never replaces this default, so that path runs with debug off and sending
   * on.
   */
  private TrackerConfig config = new TrackerConfig();

  private static AnalyticsTracker instance;

  /**
   * Starts the tracker for the given environment.
   * @param context Application context for which to track events.
   * @param environment Whichever environments to run this tracking for.
   */
  public static void startWithEnvironment(Context context,
                                          Environment environment) {
    AnalyticsTracker.startWithListeners(context, environment, null, null);

  }

  /**
   * Used to start the tracker with listeners to listen to result of events sent to the collector.
   * @param context Application context for which to track events.
   * @param environment Whichever environments to run this tracking for.
   * @param sentListener A callback to listen to the number of events sent out.
   * @param failureListener A callback to listen to the number of events that failed to send.
   */
  public static void startWithListeners(Context context,
                                        Environment environment,
                                        SentListener sentListener,
                                        ResultListener failureListener) {
    getInstance().initialize(context, environment, sentListener, failureListener);
  }

  public static void startWithConfig(Context context,
                                     TrackerConfig config) {
    startWithConfigAndListeners(context, config, null, null);
  }

  public static void startWithConfigAndListeners(Context context,
                                                 TrackerConfig config,
                                                 SentListener sentListener,
                                                 ResultListener failureListener) {
    getInstance().initializeWithConfig(context, config, sentListener, failureListener);
  }

  private AnalyticsTracker() {
  }

  /**
   * Lazily created on first use. Every static entry point goes through this single instance.
   */
  private static AnalyticsTracker getInstance() {
    if (instance == null) {
      instance = new AnalyticsTracker();
    }

    return instance;
  }

  /**
   * Before any start call the tracker is null and the event is dropped without notice.
   */
  private void sendEvent(fd.d_2 event) {

    if (getInstance().tracker != null) {
      getInstance().tracker.u(event);
    }

  }

  private void initialize(Context context,
                          Environment environment,
                          SentListener sentListener,
                          ResultListener failureListener) {
    this.environment = environment;
    this.context = context;

    // Only the first start builds the tracker. Later calls update the fields, but the tracker
    // keeps the first call's host, tag and listeners.
    if (tracker == null) {
      createTracker(context, sentListener, failureListener);

      Log.i("AppMetrics", "Started (" + "1.4.1" + ")");
    }

  }

  private void initializeWithConfig(Context context,
                                    TrackerConfig config,
                                    SentListener sentListener,
                                    ResultListener failureListener) {
    this.environment = config.getEnvironment();
    // This writes the config's level into the shared enum constant, so it also applies to a later
    // startWithEnvironment with the same environment.
    this.environment.setLogLevel(config.getLogLevel());
    this.config = config;

    if (tracker == null) {
      createTracker(context, sentListener, failureListener);

      Log.i("AppMetrics", "Started (" + "1.4.1" + ")");
    }
  }

  private void sendStructuredEvent(String category,
                                   String action,
                                   String label,
                                   String property,
                                   Double value) {
    fd.d_2 event = fd.g_2.i()
        .p(category)
        .n(action)
        .q(label)
        .r(property)
        .s(value)
        .o();

    sendEvent(event);
  }

  private void sendScreenView(String screenName) {
    fd.d_2 event = fd.e_2.j()
        .y(screenName)
        .v();

    sendEvent(event);
  }

  private void createTracker(Context context,
                             SentListener sentListener,
                             ResultListener failureListener) {
    q_2.h();
    // The app's package name serves as the tracker namespace.
    String namespace = context.getPackageName();
    String tag = environment.getTag();

    TrackerCallbacks trackerCallbacks = new TrackerCallbacks(sentListener, failureListener);

    // Host, protocol and method all come from the environment set just before this call.
    cd.e_2 emitter = new cd.e_2.b_2(environment.getHost(), context)
        .e(environment.getProtocol())
        .d(environment.getMethod())
        .c(trackerCallbacks.createEmitterCallback())
        .f(1)
        .b();

    o_2 subject = new o_2.b_2().c(context).b();
    subject.h(WebSettings.getDefaultUserAgent(context));

    q_2.b_2 trackerBuilder = new q_2.b_2(emitter,
                                         tag,
                                         namespace,
                                         context)
        .i(environment.getLogLevel())
        .d(false)
        .l(cd.a_2.Mobile)
        .p(subject)
        .q(20)
        .a(true)
        .o(true)
        .k(true)
        .m(true)
        .g(config.isDebug())
        .b(true)
        .j(true)
        .f(600L)
        .c(300L)
        .h(true)
        .n(config.isSendEnabled());

    this.tracker = q_2.m(trackerBuilder.e());
  }

  /**
   * Tracks a user event.
   */
  public static void trackStructuredEvent(String category,
                                          String action,
                                          String label,
                                          String property,
                                          Double value) {

    // Does nothing until a start method has created the tracker.
    getInstance().sendStructuredEvent(category, action, label, property, value);
  }

  /**
   * Tracks user screen views. Each screen should be identified by a unique name.
   */
  public static void trackScreenView(String screenName) {

    getInstance().sendScreenView(screenName);
  }


}
