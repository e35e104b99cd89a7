/*
 * Holds one section for each audit step (hardware, camera, network and call) plus a summary built
 * with a reference to the report. The report's own status is the summary's status. It also defines
 * the phases a step goes through and the status scale that worst compares on.
 */
package app.quality;

public class QualityReport extends QualitySection {
    public final HardwareSection hardware = new HardwareSection();
    public final CameraSection camera = new CameraSection();
    public final NetworkSection network = new NetworkSection();
    public final CallSection call = new CallSection();
    public final SummarySection summary = new SummarySection(this);

    public QualitySection section;

    @Override
    public QualityStatus status() {
        return summary.status();
    }

    /** The worst of the statuses: FAILURE over WARNING over SUCCESS over UNDEFINED. */
    public static QualityStatus worst(QualityStatus... statuses) {
        QualityStatus worst = QualityStatus.UNDEFINED;
        for (QualityStatus status : statuses) {
            // Compares enum declaration order, so reordering QualityStatus changes which status
            // counts as worse; with no arguments the result is UNDEFINED.
            if (status.ordinal() > worst.ordinal()) {
                worst = status;
            }
        }
        return worst;
    }

    public enum Phase {
        PENDING,
        ACTIVE,
        DONE,
        ABORTED,
    }

    public enum QualityStatus {
        UNDEFINED,
        SUCCESS,
        WARNING,
        FAILURE,
    }
}
