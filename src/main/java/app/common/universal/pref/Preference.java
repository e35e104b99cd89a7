/*
 * Wraps one key of a SharedPreferences file. get() returns the stored value or the default, and
 * set() writes the value or removes the key in one editor. load() replays the stored value through
 * set, so a subclass override of set runs its side effects. Subclasses supply only read and write
 * for their value type.
 */
package app.common.universal.pref;

import android.content.SharedPreferences;

/**
 * One value under one key of a SharedPreferences file. Subclasses override {@link #set} to push the value into global
 * state; {@link #load()} runs that override once with the stored value.
 */
public abstract class Preference<T> implements ReadablePreference<T> {

    public final SharedPreferences preferences;
    public final String key;
    public final T defaultValue;

    public Preference(SharedPreferences preferences, String key, T defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public T get() {
        // contains() is checked first so read() never supplies its own fallback; e.g. with nothing
        // stored, an IntPreference with default 5 returns 5, not the 0 of getInt.
        return preferences.contains(key) ? read() : defaultValue;
    }

    /**
     * Stores the value; a null value removes the stored one, so the default is read again.
     */
    @Override
    public void set(T value) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            write(editor, value);
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get() already sees the change.
        editor.apply();
    }

    /**
     * Hands the stored value to {@link #set}, so that its side effects take place at startup.
     */
    public void load() {
        set(get());
    }

    /**
     * Called only when the key is present, so its own fallback value is never returned.
     */
    protected abstract T read();

    protected abstract void write(SharedPreferences.Editor editor, T value);
}
