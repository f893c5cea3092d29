/*
 * Wraps one named, private SharedPreferences file behind the PreferenceStore interface. The
 * constructor opens the file once, get hands it out for reads, and edit plus applyEditor write
 * changes through the editor's apply.
 */
package app.storage2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import kit.Kit;

public class SharedPreferenceStore implements PreferenceStore {
    private final String name;
    private final Context context;
    private final SharedPreferences preferences;

    public SharedPreferenceStore(Context context, String name) {
        // A null context is rejected here, before getSharedPreferences is reached.
        if(context == null) {
            throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
        }
        this.context = context;
        this.name = name;
        this.preferences = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Deprecated
    public SharedPreferenceStore(Kit kit) {
        // The Kit's class name becomes the file name, so each Kit class gets its own preferences
        // file.
        this(kit.getContext(), kit.getClass().getName());
    }

    @Override
    public SharedPreferences.Editor edit() {
        return this.preferences.edit();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean applyEditor(SharedPreferences.Editor editor) {
        // apply only schedules the write, so the true returned here means the write was queued,
        // not that it was saved.
        editor.apply();
        return true;
    }

    @Override
    public SharedPreferences get() {
        return this.preferences;
    }
}
