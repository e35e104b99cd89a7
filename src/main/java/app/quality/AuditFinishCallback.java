/*
 * Runs when a quality request completes and stops the summary step and then the whole audit, but
 * only while the summary step is still active, so a late or repeated completion does nothing.
 */
package app.quality;

import com.lanmezo.extras.qos.AuditService;

public class AuditFinishCallback implements QualityListener {
    public final AuditService service;
    public final SummarySection summary;
    public AuditFinishCallback(AuditService service, SummarySection summary) {
        this.service = service;
        this.summary = summary;
    }
    @Override
    public void onComplete() {
        if (service.isStepActive(summary)) {
            this.service.abortStep(this.summary);
            this.service.abortAudit();
        }
    }
}
