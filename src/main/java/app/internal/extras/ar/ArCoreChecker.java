/*
 * Asks ARCore whether this device can run it, passes the answer through ArSupport.update and
 * returns whatever that gives back.
 */
package app.internal.extras.ar;

import android.content.Context;

import com.google.ar.core.ArCoreApk;
import com.lanmezo.universal.ar.ArSupport;

/**
 * Checks ARCore on this device and keeps the result as the AR state that the call reports.
 */
public class ArCoreChecker {

    public static ArCoreApk.Availability checkAvailability(Context context) {
        return ArSupport.update(ArCoreApk.getInstance().checkAvailability(context));
    }
}
