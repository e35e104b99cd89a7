/*
 * Always stores the application context, never the context passed in, so the module does not hold
 * a shorter-lived one.
 */
package app.universal.core;

import android.content.Context;

/**
 * Provides the application's objects to the SDK component.
 */
public class AppModule {

    public final Context context;

    public AppModule(Context context) {
        this.context = context.getApplicationContext();
    }
}
