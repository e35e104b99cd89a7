/*
 * Handles the service-quality response for an audit step. On success it stores the returned URL in
 * the step's summary, then finishes and advances the step if it is still active. On an HTTP error
 * or a transport failure it calls onComplete instead.
 */
package app.quality;

import app.universal.Universal;

import com.lanmezo.extras.qos.AuditService;
import com.lanmezo.universal.quality.QualityOfService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The target listener gets notified of responses of service quality query.
 */
public final class QualityResponseCallback implements Callback<QualityOfService.Result> {

    /**
     * Every path casts this field to AuditFinishCallback, so the listener passed in must be one,
     * or a ClassCastException is thrown.
     */
    public final QualityListener target;

    public QualityResponseCallback(QualityListener listener) {
        this.target = listener;
    }

    @Override
    public void onResponse(Call<QualityOfService.Result> call, Response<QualityOfService.Result> response) {
        // A non-2xx status skips the body entirely and reports completion without a URL.
        if (!response.isSuccessful()) {
            ((AuditFinishCallback) target).onComplete();
            return;
        }
        QualityOfService.Result body = response.body();
        // An empty body leaves the summary URL null, and the step is still finished.
        String url = body != null ? body.data.url : null;
        AuditFinishCallback callback = (AuditFinishCallback) target;
        SummarySection summary = callback.summary;
        summary.url = url;
        AuditService service = callback.service;
        // If the audit has already moved past this step, the URL is recorded but the step is
        // neither finished nor advanced again.
        if (service.isStepActive(summary)) {
            callback.service.finishStep(callback.summary);
            callback.service.advance();
        }
    }

    @Override
    public void onFailure(Call<QualityOfService.Result> call, Throwable t) {
        Universal.LOG.error(t);
        ((AuditFinishCallback) target).onComplete();
    }

}
