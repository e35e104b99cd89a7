/*
 * Shows an alert while the Rtcc connection is down and dismisses itself once the status is
 * CONNECTED. It listens on the Rtcc bus only between onStart and onStop. Each onStart also checks
 * the current status, so a reconnect that happened while the dialog was stopped still closes it.
 */
package com.lanmezo.universal.internal.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.call.event.Subscribe;

import com.lanmezo.corporate.R;

import net.midanex.sdk.Rtcc;

/**
 * Tells the user the network is lost, until the connection is back.
 */
public class NetworkLostDialog extends DialogFragment {

    public static final String TAG = "NetworkLostDialog";

    /**
     * Shows the dialog once per screen.
     */
    public static void show(FragmentManager fragmentManager) {
        // The tag lookup prevents a second copy. After state is saved, committing the fragment
        // would throw, so the dialog is skipped instead.
        if (fragmentManager.findFragmentByTag(TAG) == null && !fragmentManager.isStateSaved()) {
            new NetworkLostDialog().show(fragmentManager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.universal_network_lost_title)
                .setMessage(R.string.universal_network_lost_message)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Rtcc.instance().bus().register(this);
        // This catches a connection that came back while the dialog was not listening.
        if (Rtcc.instance().status() == Rtcc.Status.CONNECTED) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Rtcc.instance().bus().unregister(this);
    }

    @Subscribe
    public void onRtccStatus(Rtcc.Status status) {
        if (status == Rtcc.Status.CONNECTED) {
            // dismissAllowingStateLoss does not throw when the event arrives after the host's
            // state is saved.
            dismissAllowingStateLoss();
        }
    }
}
