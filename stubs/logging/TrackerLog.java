// Stand-in for the tracker library's logger (logging.TrackerLog): a small working replacement
// written from this app's calls, not the library's code. Logs under the app's package name.
package logging;

import android.content.Context;
import android.util.Log;

public final class TrackerLog {
  private TrackerLog() {
  }

  public static void info(Context context, String message) {
    Log.i(context.getPackageName(), message);
  }

  public static void error(Context context, String message, Throwable error) {
    Log.e(context.getPackageName(), message, error);
  }
}
