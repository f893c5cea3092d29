package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GzipEventStoreTest {

  @Test
  public void buffersRollsOverAndHandsOutBatches() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    File dir = new File(context.getCacheDir(), "events");
    GzipEventStore store = new GzipEventStore(context, dir, "current", "batch");

    store.writeString("first");
    store.rollOver();
    List<File> files = store.getFiles();
    assertEquals(1, files.size());
    assertEquals("first\n", gunzip(files.get(0)));
    assertTrue(store.isEmpty());

    store.writeString("second");
    new RollOverTask(context, store).run();
    files = store.getFiles();
    assertEquals(2, files.size());
    assertEquals("second\n", gunzip(files.get(1)));

    List<File> batch = store.getBatch(2);
    assertEquals(files, batch);
    store.remove(batch);
    assertFalse(batch.get(0).exists() || batch.get(1).exists());
    assertTrue(store.getFiles().isEmpty());
  }

  @Test
  public void reopenedStoreListsOnlyFilesThatReadBack() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    File dir = new File(context.getCacheDir(), "reopened");
    GzipEventStore store = new GzipEventStore(context, dir, "current", "batch");
    store.writeString("first");
    store.rollOver();
    store.writeString("unsent");
    store.writeString("unsent too");

    store = new GzipEventStore(context, dir, "current", "batch");
    for (File file : store.getFiles()) {
      assertEquals("first\n", gunzip(file));
    }
    new GzipEventStore(context, dir, "current", "batch");
    assertEquals(1, store.getBatch(10).size());
  }

  private static String gunzip(File file) throws IOException {
    try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
