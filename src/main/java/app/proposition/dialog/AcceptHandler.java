package app.proposition.dialog;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

/**
 * The callback listener for the accept request.
 */
public class AcceptHandler implements PropositionClient.AcceptRequestListener {

    public final PropositionDialogFragment dialog;

    public AcceptHandler(PropositionDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Resets the Accept api call.
     */
    public final void clearAcceptRequest() {
        // Every AcceptCallback outcome calls this before refreshing or dismissing the dialog, so
        // no finished call stays stored.
        dialog.acceptCall = null;
    }
}
