/*
 * Central JSON conversion on one shared Moshi instance with an RFC 3339 Date adapter; fromJson
 * turns parse errors into null, and toJson writes with the same adapters.
 */
package app.universal;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

import java.io.IOException;
import java.util.Date;

/**
 * JSON reading and writing over the one Moshi instance, which the REST API clients share.
 */
public final class JsonHelper {

    public static final Moshi MOSHI = new Moshi.Builder()
            .add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
            .build();

    private JsonHelper() {
    }

    /**
     * Null for null or malformed JSON.
     */
    public static <T> T fromJson(Class<T> type, String json) {
        if (json == null) {
            return null;
        }
        try {
            // Example: truncated input such as "{" ends the reader early, and the IOException
            // becomes a null result.
            return MOSHI.adapter(type).fromJson(json);
        } catch (IOException | JsonDataException e) {
            return null;
        }
    }

    public static <T> String toJson(Class<T> type, T value) {
        return MOSHI.adapter(type).toJson(value);
    }
}
