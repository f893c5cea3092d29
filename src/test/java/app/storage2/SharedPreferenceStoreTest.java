package app.storage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferenceStoreTest {

  @Test
  public void appliedValueIsReadBackAndNullContextRefused() {
    PreferenceStore store = new SharedPreferenceStore(RuntimeEnvironment.getApplication(), "prefs");

    assertTrue(store.applyEditor(store.edit().putString("key", "value")));

    assertEquals("value", new SharedPreferenceStore(RuntimeEnvironment.getApplication(), "prefs")
        .get().getString("key", null));
    IllegalStateException refused = assertThrows(IllegalStateException.class,
        () -> new SharedPreferenceStore(null, "prefs"));
    assertTrue(refused.getMessage().startsWith("Cannot get directory before context has been set"));
  }
}
