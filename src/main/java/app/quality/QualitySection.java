package app.quality;

/**
 * Base for audit sections. The phase starts PENDING and each subclass derives its own status.
 */
public abstract class QualitySection {
    public QualityReport.CallPhase phase = QualityReport.CallPhase.PENDING;

    public abstract QualityReport.QualityStatus status();
}
