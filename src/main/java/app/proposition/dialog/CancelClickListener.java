/*
 * Click handler that sends the cancel request for the dialog's proposition. It follows the same
 * order as AcceptClickListener: build the API, enqueue the call with a CancelCallback, store it as
 * dialog.cancelCall, then refresh.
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
 * The {@link View.OnClickListener} that cancels the proposition.
 */
public class CancelClickListener implements View.OnClickListener {

    public final PropositionDialogFragment dialog;

    public CancelClickListener(PropositionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        CallSession session = dialog.callSession;
        String id = dialog.proposition.id;
        CancelHandler handler = new CancelHandler(dialog);
        Logger log = PropositionClient.LOG;
        if (log.debugEnabled) {
            Log.d(log.tag, "cancel()");
        }
        PropositionApi api = PropositionClient.createPropositionApi(session.getEnvironment());
        String token = session.getToken();
        // Goes through the same PATCH propositions/{id} method as accepting. Only the JSON body
        // differs, setting the state to canceled.
        retrofit2.Call<Void> call = api.acceptProposition(new AuthToken(token), id,
                RequestBody.create(MediaType.get("application/json"), "{\"proposition\":{\"state\":\"canceled\"}}"));
        call.enqueue(new CancelCallback(handler));
        dialog.cancelCall = call;
        dialog.refresh();
    }
}
