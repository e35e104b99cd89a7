/*
 * Pairs a SharedPreferences instance with the key under which one value is stored.
 */
package app.prefs;

import android.content.SharedPreferences;

public class PrefsStore {

    public final SharedPreferences preferences;
    public final String key;

    public PrefsStore(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

}
