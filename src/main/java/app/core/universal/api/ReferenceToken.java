/*
 * Wraps a call reference so Retrofit can take it as a typed header parameter, separate from the
 * other token types; toString gives the raw reference.
 */
package app.core.universal.api;

/**
 * A call reference that authorizes an upload without an agent, sent as it is under
 * X-Authorization-Reference. Retrofit writes a header parameter with toString(); a null value
 * leaves the header out.
 */
public final class ReferenceToken {

    public final String value;

    public ReferenceToken(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
