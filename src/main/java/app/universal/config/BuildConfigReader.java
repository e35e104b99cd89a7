/*
 * Looks up a generated BuildConfig class once, by package name and class loader, then reads its
 * public static fields reflectively on demand. Both public constructors funnel into the private
 * one. That constructor records null when the class is absent, so get can answer null instead of
 * throwing.
 */
package app.universal.config;

import android.content.Context;

/**
 * Reads the static fields of a module's generated BuildConfig class by name; a missing class or field reads as null.
 */
public final class BuildConfigReader {

    private final Class<?> buildConfig;

    /** The BuildConfig of the given package, e.g. "com.lanmezo.universal". */
    public BuildConfigReader(String packageName) {

        this(packageName, BuildConfigReader.class.getClassLoader());
    }

    /** The application's own BuildConfig (its package is the context's package), loaded beside the given class. */
    public BuildConfigReader(Context context, Class<?> type) {

        this(context.getPackageName(), type.getClassLoader());
    }

    private BuildConfigReader(String packageName, ClassLoader loader) {

        Class<?> found;
        try {
            // Passing false loads the class without running its static initializer.
            found = Class.forName(packageName + ".BuildConfig", false, loader);
        } catch (ClassNotFoundException e) {
            found = null;
        }
        buildConfig = found;
    }

    public Object get(String field) {

        if (buildConfig == null) {
            return null;
        }
        try {
            // Only public fields are visible to getField. Primitive values come back boxed, e.g.
            // an int VERSION_CODE as an Integer.
            return buildConfig.getField(field).get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
