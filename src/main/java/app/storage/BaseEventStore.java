package app.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import logging.TrackerLog;

/**
 * Buffers events, one per line, in the current file of the buffer directory. A roll over closes
 * the current file, renames it to a finished file named by the tag and the time, and opens a new
 * current file. Finished files are listed oldest first, handed out in batches and removed once
 * sent. Subclasses choose the stream each file is written through.
 */
public abstract class BaseEventStore implements EventStore, RollOverTarget {

  /**
   * Limits of one file: a write that reaches either rolls the file over.
   */
  static final int MAX_FILE_EVENTS = 100;

  static final int MAX_FILE_BYTES = 64 * 1024;

  private final Context context;

  private final File directory;

  private final File currentFile;

  private final String tag;

  private OutputStream output;

  private int eventCount;

  private int byteCount;

  public BaseEventStore(Context context,
                        File directory,
                        String fileName,
                        String tag) throws IOException {
    this.context = context;
    this.directory = directory;
    this.tag = tag;
    if (!directory.isDirectory() && !directory.mkdirs()) {
      throw new IOException("Cannot create buffer directory " + directory);
    }
    currentFile = new File(directory, fileName);
    // A current file left by an earlier run was never closed by a roll over, so its events cannot
    // be read back: the new stream overwrites it.
    output = createOutputStream(currentFile);
  }

  public abstract OutputStream createOutputStream(File file);

  @Override
  public boolean hasCapacity(int batchEventCount, int batchEventSize) {
    return eventCount < batchEventCount && byteCount < batchEventSize;
  }

  /**
   * Bytes written to the current file, before any compression.
   */
  @Override
  public int size() {
    return byteCount;
  }

  @Override
  public boolean isEmpty() {
    return eventCount == 0;
  }

  @Override
  public synchronized void writeBytes(byte[] event) throws IOException {
    output.write(event);
    output.write('\n');
    eventCount++;
    byteCount += event.length + 1;
    if (!hasCapacity(MAX_FILE_EVENTS, MAX_FILE_BYTES)) {
      rollOver();
    }
  }

  @Override
  public void writeString(String event) throws IOException {
    writeBytes(event.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public List<File> getFiles() {
    String prefix = tag + "_";
    File[] files = directory.listFiles(
        (dir, name) -> name.startsWith(prefix) && !name.equals(currentFile.getName()));
    List<File> finished = new ArrayList<>();
    if (files != null) {
      finished.addAll(Arrays.asList(files));
    }
    Collections.sort(finished);
    return finished;
  }

  @Override
  public List<File> getBatch(int limit) {
    List<File> files = getFiles();
    return new ArrayList<>(files.subList(0, Math.min(limit, files.size())));
  }

  @Override
  public void remove(List<File> successFiles) {
    for (File file : successFiles) {
      if (!file.delete()) {
        TrackerLog.info(context, "Could not remove sent file " + file.getName());
      }
    }
  }

  /**
   * A write rolls a full file over at once, so the timer finishes any file that holds events.
   */
  @Override
  public boolean isRollOverNeeded() {
    return !isEmpty();
  }

  /**
   * Does nothing while the current file holds no events.
   */
  @Override
  public synchronized void rollOver() {
    if (isEmpty()) {
      return;
    }
    try {
      output.close();
      finishCurrentFile();
      output = createOutputStream(currentFile);
      eventCount = 0;
      byteCount = 0;
    } catch (IOException e) {
      TrackerLog.error(context, "Failed to roll over " + currentFile.getName(), e);
    }
  }

  /**
   * Renames the current file to tag_time, the time raised past any file already so named.
   */
  private void finishCurrentFile() throws IOException {
    long time = System.currentTimeMillis();
    File finished = new File(directory, tag + "_" + time);
    while (finished.exists()) {
      finished = new File(directory, tag + "_" + ++time);
    }
    if (!currentFile.renameTo(finished)) {
      throw new IOException("Cannot finish " + currentFile);
    }
  }
}
