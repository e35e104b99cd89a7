/*
 * Forwards each click to the dialog's signature pad, which clears what was drawn; the dialog is
 * given once at construction and reused for every later click.
 */
package app.proposition.dialog;

import android.view.View;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

/**
 * The {@link View.OnClickListener} that clears the signature pad.
 */
public class ClearClickListener implements View.OnClickListener {

    public final PropositionDialogFragment dialog;

    public ClearClickListener(PropositionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the drawn strokes are cleared; the dialog stays open and no request is sent.
        dialog.signaturePad.clear();
    }
}
