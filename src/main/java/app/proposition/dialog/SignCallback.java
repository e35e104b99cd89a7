package app.proposition.dialog;

import android.util.Log;

import app.shared.text.strings.StringBuilders;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

import k.u;

import app.call.util.Logger;

/**
 * The api callback for uploading a signature.
 */
public final class SignCallback implements k.f_2<Void> {

    public final PropositionClient.SignRequestListener signListener;

    public SignCallback(PropositionClient.SignRequestListener signListener) {
        this.signListener = signListener;
    }

    /**
     * A response closes the dialog whatever response.a() returns; the two paths differ only in
     * what they log.
     */
    @Override
    public void a(k.d_2<Void> call, u<Void> response) {
        if (!response.a()) {
            PropositionClient.LOG.warn(StringBuilders.builder("sign.onResponse() ").append(response.a.e).append(" ")
                    .append(response.a.d).toString());
            SignHandler s = (SignHandler) signListener;
            s.clearSignRequest();
            PropositionDialogFragment.finish(s.dialog);
            s.dialog.dismissAllowingStateLoss();
            return;
        }
        Logger log = PropositionClient.LOG;
        if (log.debugEnabled) {
            Log.d(log.tag, "sign.onResponse()");
        }
        SignHandler s = (SignHandler) signListener;
        s.clearSignRequest();
        PropositionDialogFragment.finish(s.dialog);
        s.dialog.dismissAllowingStateLoss();
    }

    /**
     * A thrown failure keeps the dialog open, refreshed with signCall already cleared.
     */
    @Override
    public void b(k.d_2<Void> call, Throwable t) {
        Logger log = PropositionClient.LOG;
        if (log.errorEnabled) {
            Log.e(log.tag, "sign.onFailure()", t);
        }
        SignHandler s = (SignHandler) signListener;
        s.clearSignRequest();
        s.dialog.refresh();
    }
}
