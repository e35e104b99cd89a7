/*
 * Looks the label up through the context's PackageManager from its ApplicationInfo and returns it
 * as a CharSequence, not a String.
 */
package app.call.util;

import android.content.Context;

/**
 * The application's label as the launcher shows it.
 */
public final class AppLabel {

    private AppLabel() {
    }

    public static CharSequence of(Context context) {

        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
