/*
 * Wraps an environment key so Retrofit can take it as a typed header parameter; toString gives the
 * raw key.
 */
package app.core.universal.api;

/**
 * An environment's API key, sent as it is under X-Authorization. Retrofit writes a header
 * parameter with toString(); a null value leaves the header out.
 */
public final class ApiKey {

    public final String value;

    public ApiKey(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
