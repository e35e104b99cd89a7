/*
 * Builds CallButtonBar from a CallSession's usecase bars and checks which buttons it shows, which
 * are enabled or activated after update(call), and what clicks report. session makes a minimal
 * session with a role and an empty bar map. bar builds a local or remote bar whose listener
 * records each click as the type name, plus " remote" for the remote bar. state renders the
 * children as "TYPE[ off][ on], " so one string compares a whole bar.
 */
package com.lanmezo.universal.internal.view;

import static com.lanmezo.universal.internal.view.CallButton.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.universal.session.CallSession;
import app.core.universal.session.SessionInfo;
import com.lanmezo.universal.agent.Usecase;
import net.midanex.sdk.Call;

/** The call screen's button bars: their buttons for a session, clicks, and what a call's state enables. */
@RunWith(RobolectricTestRunner.class)
public class CallButtonBarTest {

    final Application app = RuntimeEnvironment.getApplication();
    final List<String> clicks = new ArrayList<>();

    CallButtonBar bar(CallSession session, boolean remote) {
        CallButtonBar bar = new CallButtonBar(app);
        bar.setOnCallButtonClickListener((view, type, isRemote) -> clicks.add(type + (isRemote ? " remote" : "")));
        bar.build(session, remote);
        return bar;
    }

    static CallSession session(CallSession.Role role) {
        CallSession session = new CallSession();
        session.info = new SessionInfo();
        session.info.role = role;
        // Keyed by bar role; each test fills only the roles it uses.
        session.usecase.bars = new EnumMap<>(Usecase.Bar.Role.class);
        return session;
    }

    static String state(CallButtonBar bar) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            CallButtonImageView button = (CallButtonImageView) bar.getChildAt(i);
            s.append(button.getType()).append(button.isEnabled() ? "" : " off").append(button.isActivated() ? " on" : "").append(", ");
        }
        return s.toString();
    }

    @Test
    public void buttonsFollowTheCallState() {
        CallSession session = session(CallSession.Role.HOST);
        // MICRO is listed twice but appears once in the built bar. SHARE_MEDIA also brings a
        // SHARE_STOP button placed just before it.
        session.usecase.bars.put(Usecase.Bar.Role.LOCAL, new CallButton[]{MICRO, VIDEO, VIDEO_SOURCE, FLASH, SHARE_MEDIA, SNAPSHOT, GEOLOCATION, HANGUP, MICRO});
        session.usecase.bars.put(Usecase.Bar.Role.REMOTE, new CallButton[]{VIDEO, FLASH, VIDEO_PAUSE_RESUME, GEOLOCATION});
        CallButtonBar local = bar(session, false);
        CallButtonBar remote = bar(session, true);

        Call call = CameraViewTest.activeCall(app);
        // With a camera view as producer, the local VIDEO button shows activated after update.
        call.videoSession.setProducer(new MyVideoProducerCameraView(app));
        local.update(call);
        remote.update(call);
        assertEquals("MICRO, VIDEO on, VIDEO_SOURCE, FLASH off, SHARE_STOP off on, SHARE_MEDIA, SNAPSHOT, GEOLOCATION off, HANGUP, ", state(local));
        // Before any remote state is set, the remote VIDEO is not activated and VIDEO_PAUSE_RESUME
        // is disabled.
        assertEquals("VIDEO, FLASH off, VIDEO_PAUSE_RESUME off, GEOLOCATION, ", state(remote));

        // Once the remote camera is enabled and paused, the remote VIDEO and VIDEO_PAUSE_RESUME
        // become activated, and VIDEO_PAUSE_RESUME is enabled.
        session.remoteState.cameraEnabled = true;
        session.remoteState.cameraPaused = true;
        session.remoteState.flashAvailable = true;
        remote.update(call);
        assertEquals("VIDEO on, FLASH off, VIDEO_PAUSE_RESUME on, GEOLOCATION, ", state(remote));

        // find returns the button of a type, and each bar reports its own remote flag with the
        // click.
        local.find(HANGUP).performClick();
        remote.find(VIDEO).performClick();
        assertEquals("[HANGUP, VIDEO remote]", clicks.toString());
    }

    @Test
    public void onlyAHostHasARemoteBar() {
        // A guest's local bar comes from the MOBILE role, and its remote bar stays empty even
        // though a REMOTE list is set.
        CallSession session = session(CallSession.Role.GUEST);
        session.usecase.bars.put(Usecase.Bar.Role.MOBILE, new CallButton[]{MICRO, HANGUP});
        session.usecase.bars.put(Usecase.Bar.Role.REMOTE, new CallButton[]{VIDEO});
        assertEquals("MICRO, HANGUP, ", state(bar(session, false)));
        assertEquals(0, bar(session, true).getChildCount());
    }
}
