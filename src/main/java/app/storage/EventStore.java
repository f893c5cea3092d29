/*
 * Declares a file-backed event buffer: capacity and size queries, writing events as bytes or
 * strings, listing all files or a limited batch, removing successful files, and rolling over.
 */
package app.storage;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface EventStore {
  boolean hasCapacity(int batchEventCount, int batchEventSize);
  int size();
  boolean isEmpty();
  void writeBytes(byte[] event) throws IOException;
  void writeString(String event) throws IOException;
  List<File> getFiles();
  List<File> getBatch(int limit);
  void remove(List<File> successFiles);
  void rollOver();
}
