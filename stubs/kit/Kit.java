// Stand-in for the SDK kit base class (kit.Kit): a small working replacement written from this
// app's calls, not the SDK's code. A kit belongs to an app context.
package kit;

import android.content.Context;

public abstract class Kit {
  private final Context context;

  protected Kit(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }
}
