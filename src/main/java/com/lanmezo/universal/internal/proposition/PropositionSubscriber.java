package com.lanmezo.universal.internal.proposition;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.call.event.Subscribe;
import app.core.universal.session.CallSession;

import net.midanex.sdk.Rtcc;

/**
 * Shows the propositions of the call over the call screen while it is started: the dialog opens
 * for a created proposition (also one that came while the screen was stopped) and closes when
 * the remote party deletes it.
 */
public class PropositionSubscriber implements LifecycleEventObserver {

    public final FragmentActivity activity;
    public final CallSession session;

    public PropositionSubscriber(FragmentActivity activity, CallSession session) {
        this.activity = activity;
        this.session = session;
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            Rtcc.instance().bus().register(this);
            if (session.state.proposition != null) {
                onProposition(session.state.proposition);
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            Rtcc.instance().bus().unregister(this);
        }
    }

    @Subscribe
    public void onProposition(Proposition proposition) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment shown = manager.findFragmentByTag(PropositionDialogFragment.TAG);
        if (proposition.is(Proposition.State.CREATED) && shown == null) {
            PropositionDialogFragment.newInstance(session, proposition).show(manager, PropositionDialogFragment.TAG);
        } else if (proposition.is(Proposition.State.DELETED) && shown != null
                && proposition.id.equals(((PropositionDialogFragment) shown).proposition.id)) {
            ((PropositionDialogFragment) shown).dismissAllowingStateLoss();
        }
    }
}
