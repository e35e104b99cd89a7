/*
 * Retrofit callback whose response and failure handlers both return at once, for enqueued calls
 * whose outcome is ignored.
 */
package app.caseReport.api;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback that ignores the result.
 */
public final class NoOpCallback<T> implements Callback<T> {

    @Override
    public void onResponse(retrofit2.Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(retrofit2.Call<T> call, Throwable t) {
    }
}
