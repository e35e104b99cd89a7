/*
 * Fire-and-forget sending of Retrofit calls: each call is enqueued with a NoOpCallback, so
 * responses and failures are ignored.
 */
package app.shared.util.net;

import app.caseReport.api.NoOpCallback;

import retrofit2.Call;

public final class Requests {

    private Requests() {
    }

    /**
     * Sends the call in the background; its outcome is dropped.
     */
    public static <T> void send(Call<T> call) {
        call.enqueue(new NoOpCallback<>());
    }
}
