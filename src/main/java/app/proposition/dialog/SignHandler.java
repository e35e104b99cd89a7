package app.proposition.dialog;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

/**
 * The callback listener for the sign request.
 */
public class SignHandler implements PropositionClient.SignRequestListener {

    public final PropositionDialogFragment dialog;

    public SignHandler(PropositionDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Resets the Sign api call.
     */
    public final void clearSignRequest() {
        // Every SignCallback outcome calls this before the dialog is refreshed or dismissed.
        dialog.signCall = null;
    }
}
