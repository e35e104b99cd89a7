package app.call.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.core.universal.api.ApiFactory;
import app.core.universal.api.ApiServer;
import app.universal.Universal;

import com.lanmezo.universal.internal.model.Survey;
import com.lanmezo.universal.internal.provider.UniversalInitProvider;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.ui.DeepLinkActivity;
import com.lanmezo.universal.internal.ui.SurveyActivity;
import com.lanmezo.universal.internal.view.CallButton;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.ScenarioService;
import com.lanmezo.universal.ui.UniversalLoadingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import realtime.standin.ShadowJni;

/** Job 15: a guest opens a call link and talks with the agent until hanging up; in the call, the agent drives the guest's device (job 16). */
@RunWith(RobolectricTestRunner.class)
public class GuestCallJobTest {

    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> screens = new ArrayList<>();
    ApiServer server;
    ServiceController<ScenarioService> service;

    @Before
    public void startProcess() throws Exception {
        Robolectric.buildContentProvider(UniversalInitProvider.class).create("com.lanmezo.corporate.universalinitprovider");
        server = new ApiServer().start();
        Universal.instance.settings.apiBaseUrl().set(server.url());
    }

    @After
    public void tearDown() {
        ApiFactory.config().baseUrl = null;
        server.close();
    }

    /** Lets the stand-ins answer, runs the started services as the system would and keeps the started screens. */
    void pump(BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 300 && !until.getAsBoolean(); i++) {
            ShadowJni.settle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) service = Robolectric.buildService(ScenarioService.class, intent).create();
                service.withIntent(intent).startCommand(0, 1);
            }
            int at = screens.size(); // Robolectric gives the newest first
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) screens.add(at, intent);
            Thread.sleep(10);
        }
        assertTrue(until.getAsBoolean());
    }

    int screen(Class<?> type) {
        for (int i = 0; i < screens.size(); i++) if (screens.get(i).getComponent().getClassName().equals(type.getName())) return i;
        return -1;
    }

    /** The guest opens the call link of reference ref-1 and the agent answers; the call screen is up. */
    CallActivity inCall() throws Exception {
        server.session("ref-1", "app-1", "agent-7");
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://qualif.example.org/call/ref-1"))).setup();
        pump(() -> screen(CallActivity.class) >= 0);
        return Robolectric.buildActivity(CallActivity.class, screens.get(screen(CallActivity.class))).setup().get();
    }

    @Test
    public void guestOpensACallLinkTalksAndHangsUp() throws Exception {
        // The reference resolves into the guest's session, the guest connects and calls the agent, who answers.
        CallActivity activity = inCall();
        assertTrue(Universal.instance.scenarios.getCurrentStep() instanceof GuestCallStep);
        assertTrue(ShadowJni.sent.containsAll(List.of("authenticate app-1 agent-7", "createCall agent-7")));
        assertEquals(Call.CallStatus.ACTIVE, Rtcc.instance().call().call.status);
        assertTrue(screen(UniversalLoadingActivity.class) >= 0 && screen(UniversalLoadingActivity.class) < screen(CallActivity.class));
        Map<String, Object> report = server.find("case-reports", "1");
        pump(() -> "call-started".equals(report.get("state")));
        assertEquals(Rtcc.instance().call().call.sipId, report.get("call"));

        // The call screen: the guest's bar from the usecase, its video button following what is sent.
        assertEquals(3, activity.localBar.getChildCount());
        assertEquals(0, activity.remoteBar.getChildCount());
        pump(() -> activity.localBar.find(CallButton.VIDEO).isActivated());
        activity.localBar.find(CallButton.VIDEO).performClick();
        pump(() -> !activity.localBar.find(CallButton.VIDEO).isActivated());

        // The guest hangs up (and confirms): end toast, survey, case report, disconnection, end of the scenario.
        activity.localBar.find(CallButton.HANGUP).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(() -> Universal.instance.scenarios.scenario == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You ended the call.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Survey survey = (Survey) screens.get(screen(SurveyActivity.class)).getSerializableExtra("extra.survey");
        assertTrue(survey.url.startsWith(server.url() + "surveys/guest?reference=ref-1"));
        assertEquals("call-terminated", report.get("state"));
        assertEquals("localHangup", report.get("reason"));
        assertEquals(Rtcc.Status.IDLE, Rtcc.instance().status());
        assertNull(Rtcc.instance().call().call);
        assertFalse(Universal.instance.scenarios.getCurrentStep() instanceof CallStep);
    }

    @Test
    public void theAgentDrivesTheGuestsMicrophoneAndCameraThroughTheCallScreen() throws Exception {
        CallActivity activity = inCall();
        ShadowJni.action("START_MUTE", null);
        ShadowJni.action("ZOOM_CAMERA", "0032");
        ShadowJni.action("START_HOLD", null);
        ShadowJni.action("SET_CAMERA_REAR", null);
        assertEquals("", ShadowJni.sentAction("STARTED_MUTE"));
        assertTrue(Rtcc.instance().call().call.cameraSession.muted);
        assertEquals("0032", ShadowJni.sentAction("ZOOMED_CAMERA"));
        assertEquals(0.5f, activity.cameraView.getZoom(), 0.001f);
        assertEquals("", ShadowJni.sentAction("STARTED_HOLD"));
        assertTrue(activity.cameraView.isPaused());
        assertEquals("", ShadowJni.sentAction("SETTED_CAMERA_REAR"));
        ShadowJni.action("STOP_CAMERA", null);
        assertEquals("", ShadowJni.sentAction("STOPPED_CAMERA"));
        assertFalse(activity.localBar.find(CallButton.VIDEO).isActivated());
    }
}
