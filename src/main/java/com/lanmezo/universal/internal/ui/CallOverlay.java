package com.lanmezo.universal.internal.ui;

import android.content.Context;

/**
 * The one call overlay of the application.
 */
public final class CallOverlay {

    private static CallOverlay instance;

    public final Context context;

    private CallOverlay(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CallOverlay instance(Context context) {
        if (instance == null) {
            instance = new CallOverlay(context);
        }
        return instance;
    }
}
