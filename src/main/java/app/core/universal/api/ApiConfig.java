package app.core.universal.api;

/**
 * Settings every client made by {@link ApiFactory} reads. UniversalSettings writes both from its
 * preferences.
 */
public final class ApiConfig {

    /**
     * 4 logs every request and response through ApiFactory.LOG; 1 logs none.
     */
    public int interceptorLevel = 1;

    /**
     * When set, the base URL of every client instead of its environment's or caller's.
     */
    public String baseUrl;
}
