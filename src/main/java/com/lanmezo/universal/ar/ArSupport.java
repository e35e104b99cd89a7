/*
 * Locates the optional AR activity and tracks ARCore availability in a static state that
 * ArCoreState also reads. checkArCoreAvailability queries ARCore and stores the mapped state
 * through update. While ARCore's answer is transient, it checks again every 200 ms on the main
 * thread.
 */
package com.lanmezo.universal.ar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.universal.Checks;

import com.google.ar.core.ArCoreApk;

/**
 * The AR module as Universal holds it ({@code Universal.instance.ar}): the AR screen of the extras, found by name
 * since the extras are optional, and the ARCore availability on this device.
 */
public class ArSupport {

    /**
     * Referenced as a string, so this class has no compile-time dependency on the AR activity.
     */
    public static final String ACTIVITY_CLASS = "com.lanmezo.extras.ar.ArActivity";

    /**
     * The last availability check's result; ARCore is one per device, so the state is too.
     */
    static volatile ArCoreState state = ArCoreState.UNKNOWN;

    public final Context context;

    public ArSupport(Context context) {
        // Keeps the application context, so holding this object does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The AR activity, or null when the app does not hold it.
     */
    @SuppressWarnings("unchecked")
    public Class<? extends Activity> getActivityClass() {
        return (Class<? extends Activity>) Checks.resolveClass(context, ACTIVITY_CLASS);
    }

    public ArCoreState getArCoreState() {
        return state;
    }

    public ArCoreState getAvailability() {
        return state;
    }

    /**
     * Checks again while ARCore is still working the answer out.
     */
    public void checkArCoreAvailability() {
        // update runs before the transient test, so the state reads UNKNOWN while ARCore is still
        // checking. The polling continues until ARCore returns a settled value.
        if (update(ArCoreApk.getInstance().checkAvailability(context)).isTransient()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkArCoreAvailability, 200);
        }
    }

    public static ArCoreApk.Availability update(ArCoreApk.Availability availability) {
        // A volatile write, so a state stored by one thread is visible to readers on other
        // threads.
        state = ArCoreState.of(availability);
        return availability;
    }
}
