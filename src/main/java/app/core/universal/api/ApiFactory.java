/*
 * Builds Retrofit service clients that all run on one shared OkHttpClient. Each request passes two
 * interceptors in order. The first applies per-method @Timeout values, which it finds through
 * Retrofit's Invocation tag. The second logs full bodies while the shared ApiConfig level is 4.
 * create() reads the base URL override only when it builds a client, so a later change affects
 * only clients built afterwards; the logging level is read on every request.
 */
package app.core.universal.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.call.util.Logger;
import app.universal.JsonHelper;

import com.lanmezo.universal.api.Environment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Makes the Retrofit clients of the REST API. They share one HTTP client and the Moshi instance of
 * {@link JsonHelper}, and call back on the main thread.
 */
public final class ApiFactory {

    public static final Logger LOG = Logger.create("ApiFactory", "ApiFactory");

    /**
     * Shared and mutable: the logging level is checked at each request, and the base URL only when
     * a client is created.
     */
    private static final ApiConfig CONFIG = new ApiConfig();

    /**
     * Logs headers and bodies in both directions, but only runs while the config level is 4.
     */
    private static final HttpLoggingInterceptor TRAFFIC = new HttpLoggingInterceptor(LOG::i)
            .setLevel(HttpLoggingInterceptor.Level.BODY);

    /**
     * Built once and shared by every client, so all clients share its connection pool and
     * interceptors.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                // The @Timeout of the interface method, if it has one
                Request request = chain.request();
                // Retrofit tags each request with the Invocation of its interface method; a
                // request made outside Retrofit has no tag and keeps the client's default
                // timeouts.
                Invocation invocation = request.tag(Invocation.class);
                Timeout timeout = invocation == null ? null : invocation.method().getAnnotation(Timeout.class);
                if (timeout == null) {
                    return chain.proceed(request);
                }
                // The timeouts apply to this call's chain only; e.g. @Timeout(read = 60, write =
                // 30, unit = SECONDS) gives that method 60 s to read and 30 s to write, while
                // other methods keep the defaults.
                return chain.withReadTimeout(timeout.read(), timeout.unit())
                        .withWriteTimeout(timeout.write(), timeout.unit())
                        .proceed(request);
            })
            // Traffic logging follows the config at each request
            .addInterceptor(chain -> CONFIG.interceptorLevel == 4 ? TRAFFIC.intercept(chain) : chain.proceed(chain.request()))
            .build();

    private ApiFactory() {
    }

    public static ApiConfig config() {
        return CONFIG;
    }

    /**
     * A client of the environment's API; a null environment is PROD.
     */
    public static <T> T create(Class<T> service, Environment env) {
        // Delegates with the environment's baseUrl(), so a configured override still takes
        // precedence.
        return create(service, (env == null ? Environment.PROD : env).baseUrl());
    }

    /**
     * A client of the API at baseUrl, which must end in "/". The config's base URL, when set, takes
     * its place.
     */
    public static <T> T create(Class<T> service, String baseUrl) {
        // A new main-thread handler for each client, so enqueue callbacks are posted through it
        // instead of running on OkHttp's threads.
        Handler main = new Handler(Looper.getMainLooper());
        // The override replaces baseUrl only when it is neither null nor empty; Retrofit's builder
        // rejects a base URL whose path does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(CONFIG.baseUrl) ? baseUrl : CONFIG.baseUrl)
                .client(CLIENT)
                .callbackExecutor(main::post)
                .addConverterFactory(MoshiConverterFactory.create(JsonHelper.MOSHI))
                .build()
                .create(service);
    }
}
