/*
 * Carries a save request's data to SnapshotCopyListener: the call session whose reference and
 * environment tag the upload, its token, and the markers' positions, null when no marker is
 * placed.
 */
package app.internal.extras.ar;

import app.core.universal.session.CallSession;

import com.lanmezo.universal.ar.ArPosition;

/**
 * What AR_SAVE saves with the picture: the session and its token (for the upload), and the placed models'
 * positions (null when none is placed).
 */
public class ArSnapshot {

    public final CallSession session;
    public final String token;
    public final ArPosition[] anchors;

    public ArSnapshot(CallSession session, String token, ArPosition[] anchors) {
        this.session = session;
        this.token = token;
        this.anchors = anchors;
    }
}
