package app.quality;

/**
 * Hears that the quality report exchange ended without a report URL; QualityResponseCallback casts
 * it to AuditFinishCallback.
 */
public interface QualityListener {
    void onComplete();
}
