package app.quality2;

/**
 * Empty; QualityResponseCallback casts it to AuditFinishCallback.
 */
public interface QualityListener {
}
