/*
 * Reads the stored string back into a constant of type with Enum.valueOf, so stored values follow
 * the constants' names.
 */
package app.common.universal.pref;

import android.content.SharedPreferences;

/**
 * Stores the constant's name.
 */
public class EnumPreference<E extends Enum<E>> extends Preference<E> {

    public final Class<E> type;

    public EnumPreference(SharedPreferences preferences, String key, Class<E> type, E defaultValue) {
        super(preferences, key, defaultValue);
        this.type = type;
    }

    @Override
    protected E read() {
        // A stored name that no constant of type has, for example after a rename, makes valueOf
        // throw IllegalArgumentException.
        return Enum.valueOf(type, preferences.getString(key, null));
    }

    @Override
    protected void write(SharedPreferences.Editor editor, E value) {
        editor.putString(key, value.name());
    }
}
