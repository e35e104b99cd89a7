/*
 * Stores an integer setting as a SharedPreferences int, giving Preference the read and write steps
 * its get and set call.
 */
package app.common.universal.pref;

import android.content.SharedPreferences;

public class IntPreference extends Preference<Integer> {

    public IntPreference(SharedPreferences preferences, String key, Integer defaultValue) {
        super(preferences, key, defaultValue);
    }

    @Override
    protected Integer read() {
        // The 0 fallback never reaches callers, because get() calls this only after contains()
        // found the key.
        return preferences.getInt(key, 0);
    }

    @Override
    protected void write(SharedPreferences.Editor editor, Integer value) {
        editor.putInt(key, value);
    }
}
