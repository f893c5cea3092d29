/*
 * Stores events in gzip-compressed files by handing the base store an output stream that
 * compresses whatever is written to it.
 */
package app.storage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipEventStore extends BaseEventStore {
  public GzipEventStore(Context context,
                        File bufferDirectory,
                        String fileName,
                        String tag) throws IOException {
    super(context, bufferDirectory, fileName, tag);
  }

  @Override
  public OutputStream createOutputStream(File file) {
    try {
      return new GZIPOutputStream(new FileOutputStream(file));
    } catch (IOException e) {
      // This method declares no IOException, so a failure to open the file is rethrown as-is
      // through sneakyThrow instead of being wrapped.
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the checked exception propagates unchanged and no value is
    // ever returned.
    throw (T) thrown;
  }
}
