/*
 * Mutable holder filled field by field, as DeepLink.parseParams does; any of its fields may be
 * null.
 */
package app.universal.params;

import com.lanmezo.universal.api.Environment;

/**
 * What a deep link tells about the call to start: its environment, the session reference and an optional pincode.
 */
public class CallParams {

    public Environment environment;
    public String reference;
    public String pincode;

    @Override
    public String toString() {
        // Null fields print as "null".
        return "CallParams{environment=" + environment + ", reference=" + reference + ", pincode=" + pincode + "}";
    }
}
