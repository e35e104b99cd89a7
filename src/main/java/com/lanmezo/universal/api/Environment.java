/*
 * Lists the backend environments with their REST base URLs, and maps free text such as hosts,
 * paths and stored names to one of them.
 */
package com.lanmezo.universal.api;

import java.util.Locale;

/**
 * The backend environments, each with the base URL of its REST API. Stored and sent in JSON by
 * name. UniversalSettings.apiBaseUrl() replaces every environment's base URL when set.
 */
public enum Environment {
    PROD("https://api.invalid/"),
    PPR("https://ppr.api.invalid/"),
    QUALIF("https://qualif.api.invalid/"),
    EDGE("https://edge.api.invalid/"),
    STAGING("https://staging.api.invalid/");

    private final String baseUrl;

    Environment(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /**
     * The environment named by a word of value, in any case: a deep-link host ("ppr.example.org"), a
     * path ("/qualif") or a stored name ("STAGING"). PROD when no word names one.
     */
    public static Environment with(String value) {
        if (value != null) {
            // Upper-casing with Locale.ROOT keeps the result independent of the device locale.
            // Splitting on runs of other characters turns "ppr.example.org" into PPR, EXAMPLE,
            // ORG. The words are tried in order, so the first one that names an environment wins.
            for (String word : value.toUpperCase(Locale.ROOT).split("[^A-Z0-9]+")) {
                for (Environment env : values()) {
                    if (env.name().equals(word)) {
                        return env;
                    }
                }
            }
        }
        // Null input, or text with no matching word, always gives PROD.
        return PROD;
    }
}
