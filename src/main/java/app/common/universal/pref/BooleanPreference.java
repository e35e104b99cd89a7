/*
 * Stores a Boolean setting under its key as a SharedPreferences boolean through Preference's read
 * and write hooks.
 */
package app.common.universal.pref;

import android.content.SharedPreferences;

public class BooleanPreference extends Preference<Boolean> {

    public BooleanPreference(SharedPreferences preferences, String key, Boolean defaultValue) {
        super(preferences, key, defaultValue);
    }

    @Override
    protected Boolean read() {
        return preferences.getBoolean(key, false);
    }

    @Override
    protected void write(SharedPreferences.Editor editor, Boolean value) {
        // A null value cannot be written, because unboxing it throws NullPointerException.
        editor.putBoolean(key, value);
    }
}
