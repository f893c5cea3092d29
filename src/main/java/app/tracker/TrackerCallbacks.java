/*
 * Adapts the optional sent and result listeners into the callback object built by
 * createEmitterCallback. A null listener is replaced by a default that logs the counts under the
 * AppMetrics tag.
 */
package app.tracker;

import android.util.Log;

public class TrackerCallbacks {

  private SentListener sentCallback;

  private ResultListener failureCallback;

  public TrackerCallbacks(SentListener sentListener, ResultListener failureListener) {
    this.sentCallback = sentListener != null ? sentListener : new SentListener() {
      @Override public void onSent(int events) {
        Log.i("AppMetrics", "Sent: " + events);
      }
    };

    this.failureCallback = failureListener != null ? failureListener : new ResultListener() {
      @Override public void onResult(int fail, int success) {
        Log.i("AppMetrics", "Fail: " + fail + ", Sent: " + success);
      }
    };

  }

  public ed.d_2 createEmitterCallback() {
    return new ed.d_2() {
      @Override
      public void a(int success, int failures) {
        // The counts arrive as success, then failures, but onResult takes the failed count first,
        // so they are swapped: a(5, 2) calls onResult(2, 5).
        failureCallback.onResult(failures, success);
      }

      @Override
      public void b(int events) {
        sentCallback.onSent(events);
      }
    };
  }


}
