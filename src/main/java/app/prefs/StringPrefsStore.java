/*
 * String-valued preference bound to one key, with a null default.
 */
package app.prefs;

import android.content.SharedPreferences;

public class StringPrefsStore extends PrefsStore {

    public final String defaultValue = null;

    public StringPrefsStore(SharedPreferences preferences, String key) {
        super(preferences, key);
    }

    public void putValue(String value) {
        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously. Passing null stores null under the key.
        preferences.edit().putString(key, value).apply();
    }
}
