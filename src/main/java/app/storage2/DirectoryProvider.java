/*
 * Abstracts where a directory comes from; implementers return it as a File.
 */
package app.storage2;

import java.io.File;

public interface DirectoryProvider {
    public File getDirectory();
}
