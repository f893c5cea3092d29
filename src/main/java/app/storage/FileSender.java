/*
 * Declares a single operation that sends a list of files and returns a boolean result.
 */
package app.storage;

import java.io.File;
import java.util.List;

public interface FileSender {
  boolean send(List<File> files);
}
