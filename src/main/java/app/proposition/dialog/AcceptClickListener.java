/*
 * Click handler that sends the accept request for the dialog's proposition. It builds the API from
 * the session environment and sends a PATCH with a fixed JSON body that sets the state to
 * accepted. It then enqueues the call with an AcceptCallback, stores the call on the dialog and
 * refreshes the dialog.
 */
package app.proposition.dialog;

import android.util.Log;
import android.view.View;

import app.core.universal.api.AuthToken;
import app.core.universal.session.CallSession;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.call.util.Logger;

/**
 * The {@link View.OnClickListener} that accepts the proposition.
 */
public class AcceptClickListener implements View.OnClickListener {

    public final PropositionDialogFragment dialog;

    public AcceptClickListener(PropositionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        CallSession session = dialog.callSession;
        String id = dialog.proposition.id;
        AcceptHandler handler = new AcceptHandler(dialog);
        Logger log = PropositionClient.LOG;
        if (log.debugEnabled) {
            Log.d(log.tag, "accept()");
        }
        // A new API instance is created on every click from the session's environment.
        PropositionApi api = PropositionClient.createPropositionApi(session.getEnvironment());
        String token = session.getToken();
        retrofit2.Call<Void> call = api.acceptProposition(new AuthToken(token), id,
                RequestBody.create(MediaType.get("application/json"), "{\"proposition\":{\"state\":\"accepted\"}}"));
        call.enqueue(new AcceptCallback(handler));
        // Stored so the dialog has a record of the pending request; AcceptCallback sets this field
        // back to null on every outcome.
        dialog.acceptCall = call;
        dialog.refresh();
    }
}
