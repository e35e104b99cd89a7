package app.core.universal.features.call;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.squareup.moshi.Json;

import java.util.Locale;

/**
 * The device's properties, sent to the remote party that asks for them (PROPERTIES).
 */
public class DeviceProperties {

    @Json(name = "manufacturer")
    public final String manufacturer = Build.MANUFACTURER;
    @Json(name = "model")
    public final String model = Build.MODEL;
    @Json(name = "os")
    public final String os = "android " + Build.VERSION.RELEASE;
    @Json(name = "sdk")
    public final int sdk = Build.VERSION.SDK_INT;
    @Json(name = "locale")
    public final String locale = Locale.getDefault().toString();
    @Json(name = "screen")
    public final String screen;
    @Json(name = "density")
    public final int density;

    public DeviceProperties(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screen = metrics.widthPixels + "x" + metrics.heightPixels;
        density = metrics.densityDpi;
    }
}
