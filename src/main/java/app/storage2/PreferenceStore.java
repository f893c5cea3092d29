/*
 * Abstracts a SharedPreferences source: read it, open an editor, and commit that editor.
 */
package app.storage2;

import android.content.SharedPreferences;

public interface PreferenceStore {
    public SharedPreferences.Editor edit();

    public boolean applyEditor(SharedPreferences.Editor editor);

    public SharedPreferences get();
}
