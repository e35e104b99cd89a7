/*
 * Holds the debug settings stored in the private universal_settings shared preferences and exposes
 * each one read-only. Three of them, logger verbosity, API interceptor and API base URL, override
 * set so that storing a value also updates global state: the Logger level or the shared ApiConfig
 * from ApiFactory. The constructor calls load on exactly those three right after building them,
 * while the other preferences are only created.
 */
package com.lanmezo.universal.util;

import app.core.universal.api.ApiConfig;
import app.core.universal.api.ApiFactory;
import app.common.universal.pref.BooleanPreference;
import app.common.universal.pref.EnumPreference;
import app.common.universal.pref.IntPreference;
import app.common.universal.pref.ReadablePreference;
import app.common.universal.pref.StringPreference;
import app.call.util.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmezo.universal.api.Environment;

@Keep
public class UniversalSettings {

    private static final String SHARED_PREFERENCES_NAME = "universal_settings";
    private static final String KEY_DEFAULT_ENV = "default_environment";
    private static final String KEY_SECURE_SCREEN = "secure_screen";
    private static final String KEY_API_INTERCEPTOR = "api_interceptor";
    private static final String KEY_ON_SCREEN_DISPLAY = "on_screen_display";
    private static final String KEY_NETWORK_TRAFFIC = "network_traffic";
    private static final String KEY_LOGGER_VERBOSITY = "logger_verbosity";
    private static final String KEY_API_BASE_URL = "api_base_url";

    private final EnumPreference<Environment> defaultEnvironment;
    private final BooleanPreference secureScreen;
    private final BooleanPreference apiInterceptor;
    private final BooleanPreference onScreenDisplay;
    private final BooleanPreference networkTraffic;
    private final IntPreference loggerVerbosity;
    private final StringPreference apiBaseUrl;

    public UniversalSettings(@NonNull Context context) {
        // All seven preferences share this one file; the KEY_ constants keep their entries apart.
        final SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Setting null stores PROD instead, so through set the stored environment is never null;
        // PROD is also the default.
        defaultEnvironment = new EnumPreference<Environment>(preferences, KEY_DEFAULT_ENV, Environment.class, Environment.PROD) {
            @Override
            public void set(@Nullable Environment param) {
                if (param == null) {
                    param = Environment.PROD;
                }
                super.set(param);
            }
        };
        secureScreen = new BooleanPreference(preferences, KEY_SECURE_SCREEN, false);

        // The default is null; set with null stores it but leaves the Logger level as it is.
        IntPreference loggerVerbosity = new IntPreference(preferences, KEY_LOGGER_VERBOSITY, null) {
            @Override
            public void set(@Nullable Integer param) {
                super.set(param);
                if (param != null) {
                    // Recognized Android levels map to themselves; any other number, for example
                    // Log.ASSERT (7) or 0, sets WARN while the raw number stays stored.
                    switch (param) {
                    case Log.VERBOSE:
                        Logger.setLevel(Log.VERBOSE);
                        break;
                    case Log.ERROR:
                        Logger.setLevel(Log.ERROR);
                        break;
                    case Log.INFO:
                        Logger.setLevel(Log.INFO);
                        break;
                    case Log.DEBUG:
                        Logger.setLevel(Log.DEBUG);
                        break;
                    case Log.WARN:
                        Logger.setLevel(Log.WARN);
                        break;
                    default:
                        Logger.setLevel(Log.WARN);
                        break;
                    }
                }
            }
        };
        // Loaded during construction, like the interceptor and base URL below; the plain boolean
        // preferences are not loaded here.
        loggerVerbosity.load();
        this.loggerVerbosity = loggerVerbosity;

        // Each call to set writes the global ApiConfig interceptorLevel, whatever its previous
        // value.
        BooleanPreference apiInterceptor = new BooleanPreference(preferences, KEY_API_INTERCEPTOR, false) {
            @Override
            public void set(@Nullable Boolean param) {
                super.set(param);
                ApiConfig config = ApiFactory.config();
                // null counts as off: set(null) gives level 1, set(true) gives 4.
                boolean trafficLogging = param != null && param;
                // level 4 while the interceptor is enabled, 1 otherwise
                config.interceptorLevel = trafficLogging ? 4 : 1;
            }
        };
        apiInterceptor.load();
        this.apiInterceptor = apiInterceptor;

        // Plain flags with a false default and no side effects when set.
        onScreenDisplay = new BooleanPreference(preferences, KEY_ON_SCREEN_DISPLAY, false);
        networkTraffic = new BooleanPreference(preferences, KEY_NETWORK_TRAFFIC, false);
        StringPreference apiBaseUrl = new StringPreference(preferences, KEY_API_BASE_URL, null) {
            @Override
            public void set(@Nullable String param) {
                // The value is written to the shared ApiConfig after it is stored, null included,
                // replacing any base URL set there before.
                super.set(param);
                // Every API client made from now on goes to this base URL instead of its
                // environment's; null or empty restores the environments' own.
                ApiFactory.config().baseUrl = param;
            }
        };
        apiBaseUrl.load();
        this.apiBaseUrl = apiBaseUrl;
    }

    /**
     * The accessors return the preferences typed as ReadablePreference, so callers of these
     * methods only get the read side of the type.
     */
    public ReadablePreference<String> apiBaseUrl() {
        return apiBaseUrl;
    }

    public ReadablePreference<Boolean> apiInterceptor() {
        return apiInterceptor;
    }

    public ReadablePreference<Environment> defaultEnvironment() {
        return defaultEnvironment;
    }

    public ReadablePreference<Integer> loggerVerbosity() {
        return loggerVerbosity;
    }

    public ReadablePreference<Boolean> networkTraffic() {
        return networkTraffic;
    }

    public ReadablePreference<Boolean> onScreenDisplay() {
        return onScreenDisplay;
    }

    public ReadablePreference<Boolean> secureScreen() {
        return secureScreen;
    }
}
