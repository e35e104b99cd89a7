package app.quality;

/**
 * Base for audit sections. The phase starts PENDING and each subclass derives its own status.
 */
public abstract class QualitySection {
    public QualityReport.Phase phase = QualityReport.Phase.PENDING;

    public abstract QualityReport.QualityStatus status();

    /** A DONE section has the status done, an ABORTED one fails, any other has none yet. */
    public QualityReport.QualityStatus byPhase(QualityReport.QualityStatus done) {
        switch (phase) {
            case DONE:
                return done;
            case ABORTED:
                return QualityReport.QualityStatus.FAILURE;
            default:
                return QualityReport.QualityStatus.UNDEFINED;
        }
    }
}
