/*
 * Handles the result of the signature upload enqueued by SignClickListener. Every path clears
 * dialog.signCall through SignHandler. Any HTTP response then finishes and dismisses the dialog,
 * while a transport failure only refreshes it and keeps it open.
 */
package app.proposition.dialog;

import android.util.Log;

import app.shared.text.strings.StringBuilders;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

import retrofit2.Response;

import app.call.util.Logger;

/**
 * The api callback for uploading a signature.
 */
public final class SignCallback implements retrofit2.Callback<Void> {

    public final PropositionClient.SignRequestListener signListener;

    public SignCallback(PropositionClient.SignRequestListener signListener) {
        this.signListener = signListener;
    }

    /**
     * A response closes the dialog whatever response.isSuccessful() returns; the two paths differ only in
     * what they log.
     */
    @Override
    public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
        if (!response.isSuccessful()) {
            PropositionClient.LOG.warn(StringBuilders.builder("sign.onResponse() ").append(response.code()).append(" ")
                    .append(response.message()).toString());
            // Cast to SignHandler; any other SignRequestListener implementation would throw
            // ClassCastException.
            SignHandler handler = (SignHandler) signListener;
            handler.clearSignRequest();
            PropositionDialogFragment.finish(handler.dialog);
            handler.dialog.dismissAllowingStateLoss();
            return;
        }
        Logger log = PropositionClient.LOG;
        if (log.debugEnabled) {
            Log.d(log.tag, "sign.onResponse()");
        }
        SignHandler handler = (SignHandler) signListener;
        handler.clearSignRequest();
        PropositionDialogFragment.finish(handler.dialog);
        handler.dialog.dismissAllowingStateLoss();
    }

    /**
     * Only a transport failure keeps the dialog open. It clears the pending call and refreshes the
     * dialog.
     */
    @Override
    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
        Logger log = PropositionClient.LOG;
        if (log.errorEnabled) {
            Log.e(log.tag, "sign.onFailure()", t);
        }
        SignHandler handler = (SignHandler) signListener;
        handler.clearSignRequest();
        handler.dialog.refresh();
    }
}
