/*
 * One static factory for a StringBuilder seeded with text; the class cannot be instantiated.
 */
package app.shared.text.strings;

public final class StringBuilders {

    private StringBuilders() {
    }

    /**
     * A builder that starts with the given text.
     */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
