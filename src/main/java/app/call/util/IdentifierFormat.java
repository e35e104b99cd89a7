/*
 * Validates identifier strings against a compiled regex; null is accepted only by nullable
 * formats.
 */
package app.call.util;

import java.util.regex.Pattern;

/**
 * Formats of the identifiers the SDK accepts; printed as the format's description in error messages.
 */
public enum IdentifierFormat {

    /** A user id: 1 to 255 characters, no whitespace. */
    UID("\\S{1,255}", false),
    /** A display name: absent, or up to 255 characters on one line. */
    DISPLAY_NAME("[^\\r\\n]{0,255}", true);

    private final Pattern pattern;
    private final boolean nullable;

    IdentifierFormat(String regex, boolean nullable) {

        this.pattern = Pattern.compile(regex);
        this.nullable = nullable;
    }

    public boolean matches(String value) {

        // The whole value must match: "a b" fails UID for its space, and "" fails UID but passes
        // DISPLAY_NAME.
        return value == null ? nullable : pattern.matcher(value).matches();
    }

    @Override
    public String toString() {

        // Name then regex, so error messages show the exact rule.
        return name() + " " + pattern.pattern();
    }
}
