/*
 * Immutable type and id pair built with of. Only id has a getter; type is read from the public
 * field.
 */
package app.universal.jsonapi;

import com.squareup.moshi.Json;

/**
 * A JSON:API resource identifier: {"type", "id"}.
 */
public final class ResourceIdentifier {

    @Json(name = "type")
    public final String type;

    @Json(name = "id")
    public final String id;

    /**
     * The argument order is id first, then type, in both this constructor and of.
     */
    private ResourceIdentifier(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public static ResourceIdentifier of(String id, String type) {
        return new ResourceIdentifier(id, type);
    }

    public String getId() {
        return id;
    }
}
