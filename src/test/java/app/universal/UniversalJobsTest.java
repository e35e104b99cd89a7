/*
 * Drives Universal's flows end to end inside one Robolectric process. A fresh AppHost per test
 * supplies a local backend and a pump that runs the main looper until a condition holds. The test
 * registers itself for events and collects each one in posted, so a flow that ends by posting a
 * scenario status can be checked with last. Flows are started as the app would start them: through
 * the deep-link activity, startFromIntent, startScenario or the push service's start command.
 * Notifications are read from the shadow notification manager.
 */
package app.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import app.core.universal.api.ApiFactory;
import app.start.AppHost;
import app.universal.agents.Agents;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.fcm.UniversalMessagingService;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.ui.DeepLinkActivity;
import com.lanmezo.universal.internal.ui.UniversalNotification;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.ScenarioService;
import com.lanmezo.universal.scenario.Step;

import app.call.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Universal's flows, each from its start (provider, deep-link activity, startScenario, push service). */
@RunWith(RobolectricTestRunner.class)
public class UniversalJobsTest {

    /**
     * A step that records each callback it receives by name, so a test can assert the exact order
     * the scenario drives it through.
     */
    static class TestStep extends Step implements Step.Callbacks {
        final List<String> calls = new ArrayList<>();

        @Override public void onStart(Scenario scenario) { calls.add("start"); }
        @Override public void onServiceReady(ScenarioService service) { calls.add("service"); }
        @Override public void onInterrupt() { calls.add("interrupt"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void show() { calls.add("show"); }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every event delivered to onEvent, in arrival order.
     */
    final List<Object> posted = new ArrayList<>();
    AppHost host;

    /**
     * Events arrive here only after Universal.register(this); in tests that never register, posted
     * stays empty.
     */
    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    @Before
    public void startProcess() throws Exception {
        // Each test gets a new host, closed in tearDown, so each starts with its own process state
        // and backend.
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    Notification notification(int id) {
        // Returns null when no notification with that id is showing.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void providerInitialisesUniversalAtProcessStart() {
        assertNotNull(Universal.instance);
        assertSame(app, Universal.instance.context);
    }

    @Test
    public void registerLinkThroughTheDeepLinkActivityStoresTheAgent() throws Exception {
        // Primes the local backend to accept registration token tok-1 for that login and app id.
        host.server.registration("tok-1", "agent@example", "app-9");
        Universal.register(this);
        Uri link = Uri.parse("https://qualif.example.org/register/tok-1");
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // Confirms the manifest routes this https link to the deep-link activity before launching
        // it.
        assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        Robolectric.buildActivity(DeepLinkActivity.class, view).setup();
        // Registration completes asynchronously, so the test pumps until an agent is current.
        host.pump(() -> Universal.instance.agents.current() != null);

        // A new Agents instance reads back what was stored, which shows the agent was persisted
        // and not only held in memory.
        Agent agent = new Agents(app).current();
        assertEquals("agent@example", agent.getLogin());
        // The environment comes from the link's qualif host, as Environment.with resolves hosts.
        assertEquals(Environment.QUALIF, agent.getEnv());
        assertEquals("app-9", agent.getAppId());
        assertEquals("https://rtcc.invalid/hap", agent.getHap());
        // The second request to the backend carries the token the agent got at registration.
        assertEquals(agent.getToken(), host.server.received.get(1).header("X-Authorization-Token"));
        assertEquals(Scenario.Status.ENDED, ((Scenario.StatusEvent) last(Scenario.StatusEvent.class)).status);
    }

    @Test
    public void registrationRefusedByTheBackendFailsTheStep() throws Exception {
        Universal.register(this);
        Universal.startFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lanmezo://x?mode=register&token=unknown")));
        // Waits until the scenario is cleared and at least one event has arrived.
        host.pump(() -> Universal.instance.scenarios.scenario == null && !posted.isEmpty());
        // A refused token stores no agent, yet the scenario still reaches ENDED and does not stay
        // open.
        assertNull(Universal.instance.agents.current());
        assertEquals(Scenario.Status.ENDED, ((Scenario.StatusEvent) last(Scenario.StatusEvent.class)).status);
    }

    @Test
    public void debugLinkTogglesVerboseLogsAndApiTraffic() {
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.example.org/debug/TRUE"))).setup();
        // The value TRUE is accepted in capitals. It turns on the API interceptor setting, raises
        // the interceptor level to 4 and makes logging verbose.
        assertEquals(Boolean.TRUE, Universal.instance.settings.apiInterceptor().get());
        assertEquals(4, ApiFactory.config().interceptorLevel);
        assertEquals(Integer.valueOf(Log.VERBOSE), Universal.instance.settings.loggerVerbosity().get());

        // The same link also works through startFromIntent. The value false drops the level to 1,
        // puts logging back to warnings and shows a toast.
        Universal.startFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.example.org/debug/false")));
        assertEquals(1, ApiFactory.config().interceptorLevel);
        assertEquals(Integer.valueOf(Log.WARN), Universal.instance.settings.loggerVerbosity().get());
        assertEquals("Debug logs disabled", ShadowToast.getTextOfLatestToast());

        // A secure screen keeps the call screen out of screenshots and recordings.
        Universal.instance.settings.secureScreen().set(true);
        int flags = Robolectric.buildActivity(CallActivity.class).create().get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void scenarioRunsItsStepsInOrderUnderTheForegroundService() throws Exception {
        TestStep first = new TestStep();
        TestStep second = new TestStep();
        Scenario scenario = new Scenario(first, second);
        Universal.startScenario(scenario);
        // The start is posted to the main looper, and host.step then lets the service come up.
        shadowOf(Looper.getMainLooper()).idle();
        host.step();
        ScenarioService service = host.service(ScenarioService.class);

        // The first step was started, then shown, then given the service; the second step has not
        // begun yet.
        assertEquals(List.of("start", "show", "service"), first.calls);
        assertSame(first, Universal.instance.scenarios.getCurrentStep());
        // The foreground service shows a connecting notification whose first action is Cancel.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Connecting…", shown.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals("Cancel", shown.actions[0].title.toString());

        // Interrupt and then resume show the step again. proceed then stops it as SUCCEEDED and
        // starts the second step.
        Universal.instance.scenarios.interrupt();
        Universal.instance.scenarios.resume();
        first.proceed();
        shadowOf(Looper.getMainLooper()).idle();
        host.step();
        assertEquals(List.of("start", "show", "service", "interrupt", "show", "stop"), first.calls);
        assertEquals(Step.Status.SUCCEEDED, first.status);
        assertEquals(List.of("start", "show", "service"), second.calls);

        // The notification's stop action cancels the current step, which ends the scenario.
        shown.actions[0].actionIntent.send();
        host.step();
        assertEquals("stop", second.calls.get(second.calls.size() - 1));
        assertEquals(Scenario.Status.ENDED, scenario.status);
        // Once the scenario ends, no scenario is current and the service has stopped itself.
        assertNull(Universal.instance.scenarios.scenario);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pingAndGuestReadyPushesBecomeNotifications() {
        Universal.register(this);
        // The service is driven directly with start commands carrying messaging-event intents, as
        // push delivery would hand them over.
        UniversalMessagingService service = Robolectric.buildService(UniversalMessagingService.class).create().get();
        service.onStartCommand(push("type", "ping", "title", "Hello", "body", "An agent waves"), 0, 1);
        service.onStartCommand(push("type", "guest-ready", "reference", "ref-3", "environment", "PPR", "guest", "Bob"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Each push is also posted on the bus as a RemoteMessage.
        assertEquals(2, posted.stream().filter(e -> e instanceof RemoteMessage).count());
        Notification ping = notification(UniversalNotification.PING.id());
        assertEquals("Hello", ping.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals("An agent waves", ping.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        Notification guest = notification(UniversalNotification.GUEST_READY.id());
        assertEquals("Bob", guest.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        assertEquals("Accept", guest.actions[0].title.toString());

        // Sending the saved intent of the guest-ready notification's second action dismisses that
        // notification.
        app.sendBroadcast(shadowOf(guest.actions[1].actionIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification(UniversalNotification.GUEST_READY.id()));
    }

    /**
     * Builds a messaging-event intent with a message id and the given extras. data must hold
     * key-value pairs, because an odd count reads past the end of the array and throws.
     */
    static Intent push(String... data) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("google.message_id", "m-1");
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        return intent;
    }

    /**
     * Returns the last posted event of the given type, or null if none arrived; each later match
     * overwrites the earlier one.
     */
    Object last(Class<?> type) {
        Object found = null;
        for (Object event : posted) if (type.isInstance(event)) found = event;
        return found;
    }
}
