/*
 * Wraps a resource in a top-level JSON:API document whose only member is data, ready for Moshi to
 * write.
 */
package app.universal;

import com.squareup.moshi.Json;

/**
 * JSON:API documents, as sent and received by the REST API.
 */
public final class Payloads {

    private Payloads() {
    }

    /**
     * The document {"data": resource}.
     */
    public static <T> Payload<T> wrap(T data) {
        return new Payload<>(data);
    }

    public static final class Payload<T> {

        @Json(name = "data")
        public final T data;

        /**
         * Package-private, so other code builds a payload through wrap.
         */
        Payload(T data) {
            this.data = data;
        }
    }
}
