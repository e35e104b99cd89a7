/*
 * Holds one proposition of a call in a retained dialog that cannot be cancelled, and switches
 * between the accept/decline panel, the signature panel and a progress view. The click listeners
 * receive the fragment itself. refresh derives what shows from the proposition's answer flags, its
 * template and whether any of the three request fields is set, so the view follows changes to
 * those only when refresh is called. finish detaches the proposition from the call state.
 */
package com.lanmezo.universal.internal.proposition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.core.universal.session.CallSession;
import app.proposition.dialog.AcceptClickListener;
import app.proposition.dialog.CancelClickListener;
import app.proposition.dialog.ClearClickListener;
import app.proposition.dialog.SignClickListener;

import com.lanmezo.corporate.R;

/**
 * Shows a proposition of the call: accept or decline it, then sign it when its template asks.
 * The buttons send the answer through the proposition API; the pending request is kept in
 * acceptCall, cancelCall or signCall and the dialog shows progress meanwhile.
 */
public class PropositionDialogFragment extends DialogFragment {

    /**
     * The subscriber looks up the shown dialog under this tag, so at most one dialog is shown at a
     * time.
     */
    public static final String TAG = "PropositionDialogFragment";

    public CallSession callSession;
    public Proposition proposition;
    /**
     * Non-null while its request is pending; refresh shows progress when any of the three is set.
     */
    public retrofit2.Call<Void> acceptCall;
    public retrofit2.Call<Void> cancelCall;
    public retrofit2.Call<Void> signCall;
    public SignaturePad signaturePad;

    private View progress;
    private View choice;
    private View signing;

    public static PropositionDialogFragment newInstance(CallSession session, Proposition proposition) {
        PropositionDialogFragment dialog = new PropositionDialogFragment();
        dialog.callSession = session;
        dialog.proposition = proposition;
        return dialog;
    }

    /**
     * Ends the flow before the dialog closes: the call no longer holds the proposition.
     */
    public static void finish(PropositionDialogFragment dialog) {
        // Compares by identity, so a newer proposition stored in the call state after this one is
        // left in place.
        if (dialog.callSession.state.proposition == dialog.proposition) {
            dialog.callSession.state.proposition = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session and the proposition stay with the fragment across configuration changes
        setRetainInstance(true);
        // The dialog does not close on back or on a touch outside it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.universal_proposition_dialog, container, false);
        ((TextView) view.findViewById(R.id.universal_proposition_title)).setText(proposition.title);
        ((TextView) view.findViewById(R.id.universal_proposition_text)).setText(proposition.text);
        progress = view.findViewById(R.id.universal_proposition_progress);
        choice = view.findViewById(R.id.universal_proposition_choice);
        signing = view.findViewById(R.id.universal_proposition_signing);
        signaturePad = view.findViewById(R.id.universal_proposition_pad);
        view.findViewById(R.id.universal_proposition_accept).setOnClickListener(new AcceptClickListener(this));
        view.findViewById(R.id.universal_proposition_cancel).setOnClickListener(new CancelClickListener(this));
        view.findViewById(R.id.universal_proposition_sign).setOnClickListener(new SignClickListener(this));
        view.findViewById(R.id.universal_proposition_clear).setOnClickListener(new ClearClickListener(this));
        // The views must be found before refresh(view) runs, since it reads progress, choice and
        // signing.
        refresh(view);
        return view;
    }

    /**
     * Shows the step the proposition is at: accept/decline, or the signature once accepted when
     * one is required; a pending request shows progress and disables the buttons.
     */
    public void refresh() {
        // There is no view before onCreateView or after the view is destroyed, so refreshes at
        // those times are dropped; onCreateView refreshes anyway.
        if (getView() != null) {
            refresh(getView());
        }
    }

    private void refresh(View view) {
        boolean pending = acceptCall != null || cancelCall != null || signCall != null;
        // For example, an accepted proposition whose template does not require a signature keeps
        // the choice panel shown.
        boolean sign = proposition.isAccepted && proposition.template.signatureRequired;
        progress.setVisibility(pending ? View.VISIBLE : View.GONE);
        choice.setVisibility(sign ? View.GONE : View.VISIBLE);
        signing.setVisibility(sign ? View.VISIBLE : View.GONE);
        for (int id : new int[]{R.id.universal_proposition_accept, R.id.universal_proposition_cancel,
                R.id.universal_proposition_sign, R.id.universal_proposition_clear}) {
            // All four buttons are disabled while a request is pending, so a second request cannot
            // be started from them.
            view.findViewById(id).setEnabled(!pending);
        }
    }
}
