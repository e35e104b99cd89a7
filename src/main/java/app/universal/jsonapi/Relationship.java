/*
 * Immutable wrapper for a JSON:API relationship object. It is created with of and unwrapped
 * null-safely with dataOf.
 */
package app.universal.jsonapi;

import com.squareup.moshi.Json;

/**
 * A JSON:API relationship: {"data": T}.
 */
public final class Relationship<T> {

    @Json(name = "data")
    public final T data;

    private Relationship(T data) {
        this.data = data;
    }

    public static <T> Relationship<T> of(T data) {
        return new Relationship<>(data);
    }

    /**
     * Null for a null relationship.
     */
    public static <T> T dataOf(Relationship<T> relationship) {
        // A relationship that is present but has null data also gives null, so callers cannot tell
        // the two cases apart.
        return relationship == null ? null : relationship.data;
    }
}
