/*
 * Event object carrying the picture, its metadata and the outcome, with status set to UPLOADED or
 * FAILED.
 */
package app.universal.media;

import com.lanmezo.universal.media.Metadata;

/**
 * Posted on the bus when an upload ends: UPLOADED, or FAILED once the picture is moved aside
 * (metadata is null when it could not be read).
 */
public class MediaEvent {

    /**
     * Only 3 and 4 are defined here, and this class never checks that status is one of them.
     */
    public static final int UPLOADED = 3;
    public static final int FAILED = 4;

    public final Media media;
    public final Metadata metadata;
    public final int status;

    public MediaEvent(Media media, Metadata metadata, int status) {
        this.media = media;
        this.metadata = metadata;
        this.status = status;
    }
}
