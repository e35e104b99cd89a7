package app.caseReport.api;

import k.f_2;
import k.u;

/**
 * Callback that ignores the result.
 */
public final class NoOpCallback implements f_2<Void> {

    /**
     * Both the response and the failure are dropped, so callers never see the outcome.
     */
    @Override
    public void a(k.d_2<Void> call, u<Void> response) {
    }

    @Override
    public void b(k.d_2<Void> call, Throwable t) {
    }
}
