package gov.sg.cpf.mycpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start as Android does it: the launcher intent creates MainApplication from the manifest, then
 * MainActivity. Prints what the app logs and how the start ends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void startEndsAtSignatureCheck() {
        ShadowLog.stream = System.out;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(BuildConfig.APPLICATION_ID, MainActivity.class.getName());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            fail("started and showed " + activity);
        } catch (RuntimeException e) {
            StackTraceElement at = e.getStackTrace()[0];
            System.out.println("Start ended: " + e + "\n\tat " + at);
            assertEquals("Failed to verify App signature", e.getMessage());
            assertEquals(MainApplication.class.getName() + ".onCreate", at.getClassName() + "." + at.getMethodName());
        } finally {
            ShadowLog.stream = null;
        }
    }
}
