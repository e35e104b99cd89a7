/*
 * Wraps an agent token so Retrofit can take it as a typed header parameter; toString gives the raw
 * token, which becomes the header value.
 */
package app.core.universal.api;

/**
 * An agent's token, sent as it is under X-Authorization-Token (user endpoints) or
 * X-Authorization-Hash (OCR). Retrofit writes a header parameter with toString(); a null value
 * leaves the header out.
 */
public final class ApiContext {

    public final String value;

    public ApiContext(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
