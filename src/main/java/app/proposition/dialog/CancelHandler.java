package app.proposition.dialog;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

/**
 * The callback listener for the cancel request.
 */
public class CancelHandler implements PropositionClient.CancelRequestListener {

    public final PropositionDialogFragment dialog;

    public CancelHandler(PropositionDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Resets the Cancel api call.
     */
    public final void clearCancelRequest() {
        // Every CancelCallback outcome calls this before the dialog is refreshed or dismissed.
        dialog.cancelCall = null;
    }
}
