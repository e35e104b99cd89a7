/*
 * Stores a text setting as a SharedPreferences string, giving Preference its read and write steps.
 */
package app.common.universal.pref;

import android.content.SharedPreferences;

public class StringPreference extends Preference<String> {

    public StringPreference(SharedPreferences preferences, String key, String defaultValue) {
        super(preferences, key, defaultValue);
    }

    @Override
    protected String read() {
        // The null fallback never reaches callers, because get() checks contains() before calling
        // this.
        return preferences.getString(key, null);
    }

    @Override
    protected void write(SharedPreferences.Editor editor, String value) {
        editor.putString(key, value);
    }
}
