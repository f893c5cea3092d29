package gov.sg.cpf.mycpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

    @Test
    public void showsFullScreenLaunchScreenOverTouchFilteredContent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog launch = ShadowDialog.getLatestDialog();
        assertTrue(launch.isShowing());
        assertTrue((launch.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getFilterTouchesWhenObscured());
    }

    @Test
    public void windowIsSecureOnlyWhilePaused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        int flag = WindowManager.LayoutParams.FLAG_SECURE;

        controller.pause();
        assertEquals(flag, controller.get().getWindow().getAttributes().flags & flag);
        controller.resume();
        assertEquals(0, controller.get().getWindow().getAttributes().flags & flag);
    }

    @Test
    public void backMovesTaskToBackWithoutFinishing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onBackPressed();

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
