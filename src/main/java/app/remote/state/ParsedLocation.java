package app.remote.state;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ParsedLocation {
    // Format of the optional timestamp part of a remote location ("lat:lng|time|accuracy")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);

    public final double latitude;
    public final double longitude;
    public final long timeMillis;
    public final int accuracy;

    public ParsedLocation(double latitude, double longitude, long timeMillis, int accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeMillis = timeMillis;
        this.accuracy = accuracy;
    }

    /** "lat:lng|time|accuracy", as the LOCATION action carries it. */
    public String format() {
        return latitude + ":" + longitude + "|" + dateFormat.format(new Date(timeMillis)) + "|" + accuracy;
    }
}
