/*
 * Takes a guest through a call link on AppHost, from the loading screen through the active call to
 * a confirmed hangup, and checks what the call screen does with the agent's zoom, its share and
 * the guest's share stop. Observations come from ShadowJni's sent lines, AppHost's record of
 * started screens and its server's stored case report.
 */
package app.call.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.start.AppHost;
import app.universal.Universal;

import com.lanmezo.universal.internal.model.Survey;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.ui.SurveyActivity;
import com.lanmezo.universal.internal.view.CallButton;
import com.lanmezo.universal.ui.UniversalLoadingActivity;

import java.util.List;
import java.util.Map;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import realtime.standin.ShadowJni;

/**
 * A guest opens a call link and talks with the agent until hanging up; and what the call screen does with the
 * agent's zoom and share beyond DataChannelActionsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestCallJobTest {

    /**
     * Recreated before each test and closed after it, so server state and screens don't carry
     * over.
     */
    AppHost host;

    @Before
    public void startProcess() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void guestOpensACallLinkTalksAndHangsUp() throws Exception {
        // The reference resolves into the guest's session, the guest connects and calls the agent, who answers.
        CallActivity activity = host.callScreen().get();
        // Opening the link makes the current step a GuestCallStep; the sent lines show
        // authentication and call creation toward agent-7.
        assertTrue(Universal.instance.scenarios.getCurrentStep() instanceof GuestCallStep);
        assertTrue(ShadowJni.sent.containsAll(List.of("authenticate app-1 agent-7", "createCall agent-7")));
        assertEquals(Call.CallStatus.ACTIVE, Rtcc.instance().call().call.status);
        // host.screen gives a screen's start index; the loading screen must have started, and
        // before the call screen.
        assertTrue(host.screen(UniversalLoadingActivity.class) >= 0 && host.screen(UniversalLoadingActivity.class) < host.screen(CallActivity.class));
        Map<String, Object> report = host.server.find("case-reports", "1");
        // The case report turns to call-started asynchronously, so the test pumps on it; its call
        // field then holds the call's sipId.
        host.pump(() -> "call-started".equals(report.get("state")));
        assertEquals(Rtcc.instance().call().call.sipId, report.get("call"));

        // The call screen: the guest's bar from the usecase, its video button following what is sent.
        assertEquals(3, activity.localBar.getChildCount());
        assertEquals(0, activity.remoteBar.getChildCount());
        // The video button turns on only once video is actually sent, so the test waits for it.
        host.pump(() -> activity.localBar.find(CallButton.VIDEO).isActivated());
        // The device told the agent, with no argument, that it has no torch.
        assertEquals("", ShadowJni.sentAction("TORCH_UNAVAILABLE"));
        activity.localBar.find(CallButton.VIDEO).performClick();
        // Clicking video stops sending, and the button follows it off.
        host.pump(() -> !activity.localBar.find(CallButton.VIDEO).isActivated());

        // The guest hangs up (and confirms): end toast, survey, case report, disconnection, end of the scenario.
        activity.localBar.find(CallButton.HANGUP).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive dialog button confirms the hangup; the scenario ends asynchronously.
        host.pump(() -> Universal.instance.scenarios.scenario == null);
        // Runs the pending main-thread work, so the end toast and finish() are visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You ended the call.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The survey screen's intent carries the Survey; its URL holds the session's reference.
        Survey survey = (Survey) host.screens.get(host.screen(SurveyActivity.class)).getSerializableExtra("extra.survey");
        assertTrue(survey.url.startsWith(host.server.url() + "surveys/guest?reference=ref-1"));
        // The terminated report, with reason localHangup, also arrives asynchronously.
        host.pump(() -> "call-terminated".equals(report.get("state")));
        assertEquals("localHangup", report.get("reason"));
        // Rtcc is back to IDLE with no current call, and no CallStep remains.
        assertEquals(Rtcc.Status.IDLE, Rtcc.instance().status());
        assertNull(Rtcc.instance().call().call);
        assertFalse(Universal.instance.scenarios.getCurrentStep() instanceof CallStep);
    }

    @Test
    public void theCallScreenReadsTheZoomShowsTheAgentsShareAndStopsIt() throws Exception {
        CallActivity activity = host.callScreen().get();
        // The zoom comes as a 4-digit hexadecimal percentage.
        ShadowJni.action("ZOOM_CAMERA", "0032");
        // The value is echoed back unchanged: 0x0032 = 50, so 50 percent gives a zoom of 0.5.
        assertEquals("0032", ShadowJni.sentAction("ZOOMED_CAMERA"));
        assertEquals(0.5f, activity.cameraView.getZoom(), 0.001f);

        // The agent shares its screen: it shows over its video.
        ShadowJni.share(true, 37378);
        // The agent's share starts the screen's shareView.
        assertTrue(activity.shareView.isStarted());
        // The guest's share stop tells the agent nothing is shared.
        activity.onCallButtonClick(null, CallButton.SHARE_STOP, false);
        assertEquals("", ShadowJni.sentAction("STOPPED_SCREENCAST"));
    }
}
