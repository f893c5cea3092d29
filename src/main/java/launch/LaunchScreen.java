package launch;

import android.app.Activity;
import android.app.Dialog;

import gov.sg.cpf.mycpf.R;

/**
 * Shows the launch screen over an activity. Nothing in this build hides it again.
 */
public final class LaunchScreen {

    private LaunchScreen() {
    }

    /**
     * Shows the launch screen layout in a window over the activity; fullScreen also hides the status
     * bar. Nothing is shown for a missing or finishing activity.
     */
    public static void show(final Activity activity, final boolean fullScreen) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Dialog dialog = new Dialog(activity, fullScreen
                        ? android.R.style.Theme_NoTitleBar_Fullscreen
                        : android.R.style.Theme_NoTitleBar);
                dialog.setContentView(R.layout.launch_screen);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }
}
