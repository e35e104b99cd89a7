/*
 * Wraps the whole report so that its status reflects every other section, while url stays empty
 * until the backend answers.
 */
package app.quality;

/**
 * The last section: the report is sent and the backend answers with its URL. Its status is the
 * worst of the other sections.
 */
public class SummarySection extends QualitySection {
    public final QualityReport report;
    /** Where the sent report can be seen; null until the backend gives it. */
    public String url;

    public SummarySection(QualityReport report) {
        this.report = report;
    }

    /** Read while this section is still active, so it looks only at the other sections. */
    public QualityReport.QualityStatus overallStatus() {
        // Each section's own status() runs here, so each one's byPhase mapping applies before the
        // worst of the four is taken.
        return QualityReport.worst(report.hardware.status(), report.camera.status(), report.network.status(), report.call.status());
    }

    @Override
    public QualityReport.QualityStatus status() {
        return byPhase(overallStatus());
    }
}
