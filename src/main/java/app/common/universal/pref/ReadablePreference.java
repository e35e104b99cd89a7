/*
 * The read and write view of a stored setting, generic over its value type.
 */
package app.common.universal.pref;

/**
 * A stored setting as the settings classes hand it out: read it, or write it (which also runs the setting's side
 * effects).
 */
public interface ReadablePreference<T> {

    /**
     * The stored value, or the default when none is stored.
     */
    T get();

    /**
     * In Preference, null removes the stored value, so get() returns the default again.
     */
    void set(T value);
}
