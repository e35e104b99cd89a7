/*
 * Wraps a guest token so Retrofit can take it as a typed header parameter, separate from the
 * agent's ApiContext; toString gives the raw token.
 */
package app.core.universal.api;

/**
 * A guest's token (the session's or the account's), sent as it is under X-Authorization. Retrofit
 * writes a header parameter with toString(); a null value leaves the header out.
 */
public final class AuthToken {

    public final String value;

    public AuthToken(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
