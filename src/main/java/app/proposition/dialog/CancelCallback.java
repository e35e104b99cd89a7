/*
 * Handles the result of the cancel request enqueued by CancelClickListener. Every path clears
 * dialog.cancelCall through CancelHandler. Any HTTP response then finishes and dismisses the
 * dialog, while a transport failure only refreshes it.
 */
package app.proposition.dialog;

import android.util.Log;

import app.shared.text.strings.StringBuilders;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

import retrofit2.Response;

import app.call.util.Logger;

/**
 * The api callback for canceling a proposition.
 */
public final class CancelCallback implements retrofit2.Callback<Void> {

    public final PropositionClient.CancelRequestListener cancelListener;

    public CancelCallback(PropositionClient.CancelRequestListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * A response closes the dialog whatever its outcome. isDenied is set only when response.isSuccessful() is
     * true.
     */
    @Override
    public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
        if (!response.isSuccessful()) {
            PropositionClient.LOG.warn(StringBuilders.builder("cancel.onResponse() ").append(response.code()).append(" ")
                    .append(response.message()).toString());
            // Cast to CancelHandler; any other CancelRequestListener implementation would throw
            // ClassCastException.
            CancelHandler handler = (CancelHandler) cancelListener;
            handler.clearCancelRequest();
            PropositionDialogFragment.finish(handler.dialog);
            handler.dialog.dismissAllowingStateLoss();
            return;
        }
        Logger log = PropositionClient.LOG;
        if (log.debugEnabled) {
            Log.d(log.tag, "cancel.onResponse()");
        }
        CancelHandler handler = (CancelHandler) cancelListener;
        handler.clearCancelRequest();
        // Set before finish() runs, so finish sees the proposition already marked denied.
        handler.dialog.proposition.isDenied = true;
        PropositionDialogFragment.finish(handler.dialog);
        handler.dialog.dismissAllowingStateLoss();
    }

    /**
     * A transport failure leaves the dialog open. It clears the pending call and refreshes the
     * dialog without marking the proposition denied.
     */
    @Override
    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
        Logger log = PropositionClient.LOG;
        if (log.errorEnabled) {
            Log.e(log.tag, "cancel.onFailure()", t);
        }
        CancelHandler handler = (CancelHandler) cancelListener;
        handler.clearCancelRequest();
        handler.dialog.refresh();
    }
}
