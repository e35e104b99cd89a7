/*
 * Handles the result of the accept request enqueued by AcceptClickListener. Every path first
 * clears dialog.acceptCall through AcceptHandler. After that, an unsuccessful HTTP response
 * finishes and dismisses the dialog, and a transport failure only refreshes it. A successful
 * response marks the proposition accepted, then either refreshes the dialog when its template
 * requires a signature or finishes and dismisses it.
 */
package app.proposition.dialog;

import android.util.Log;

import app.shared.text.strings.StringBuilders;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

import retrofit2.Response;

import app.call.util.Logger;

/**
 * The api callback for accepting a proposition.
 */
public final class AcceptCallback implements retrofit2.Callback<Void> {

    public final PropositionClient.AcceptRequestListener acceptListener;

    public AcceptCallback(PropositionClient.AcceptRequestListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    /**
     * Whenever response.isSuccessful() is false, the flow ends: the call is cleared and the dialog finishes
     * and closes without being marked accepted.
     */
    @Override
    public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
        if (!response.isSuccessful()) {
            PropositionClient.LOG.warn(StringBuilders.builder("accept.onResponse() ").append(response.code()).append(" ")
                    .append(response.message()).toString());
            // The listener is cast to AcceptHandler; any other AcceptRequestListener
            // implementation would throw ClassCastException here.
            AcceptHandler handler = (AcceptHandler) acceptListener;
            handler.clearAcceptRequest();
            PropositionDialogFragment.finish(handler.dialog);
            handler.dialog.dismissAllowingStateLoss();
            return;
        }
        Logger log = PropositionClient.LOG;
        if (log.debugEnabled) {
            Log.d(log.tag, "accept.onResponse()");
        }
        // if the proposition requires a signature, refresh the dialog
        AcceptHandler handler = (AcceptHandler) acceptListener;
        handler.clearAcceptRequest();
        // Set before the signature check, so both success paths leave the proposition marked
        // accepted.
        handler.dialog.proposition.isAccepted = true;
        if (handler.dialog.proposition.template.signatureRequired) {
            handler.dialog.refresh();
            return;
        }
        // otherwise, dismiss the dialog
        PropositionDialogFragment.finish(handler.dialog);
        handler.dialog.dismissAllowingStateLoss();
    }

    /**
     * Unlike an error response, a transport failure leaves the dialog open. It clears the pending
     * call and refreshes the dialog.
     */
    @Override
    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
        Logger log = PropositionClient.LOG;
        if (log.errorEnabled) {
            Log.e(log.tag, "accept.onFailure()", t);
        }
        AcceptHandler handler = (AcceptHandler) acceptListener;
        handler.clearAcceptRequest();
        handler.dialog.refresh();
    }
}
