/*
 * Common view of deserialized JSON:API resources, so code can read type and id without knowing the
 * concrete class.
 */
package app.universal.jsonapi;

/**
 * A JSON:API resource object, found by its type and id.
 */
public interface Resource {

    String getType();

    String getId();
}
