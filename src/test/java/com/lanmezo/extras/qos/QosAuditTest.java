package com.lanmezo.extras.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.call.Identity;
import app.call.event.Subscribe;
import app.core.universal.api.ApiServer;
import app.quality.QualityReport;
import app.quality.QualityReport.Phase;
import app.start.AppHost;

import com.lanmezo.corporate.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.midanex.sdk.Rtcc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import realtime.standin.ShadowJni;

/** The QoS audit, on the realtime and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class QosAuditTest {

    private final List<AuditEvent> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private ApiServer server;
    private Rtcc rtcc;

    @Subscribe
    public void onAuditEvent(AuditEvent event) {
        // Receives every AuditEvent posted on the Rtcc bus once setUp registers this instance.
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.server;
        rtcc = Rtcc.instance();
        rtcc.bus().register(this);
        // The field is static and lives for the whole process, so it is cleared before each test.
        // Without this, the stop-action test could read an audit left by an earlier test.
        AuditService.lastAudit = null;
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Starts the service as the system does for the intent the screen sent. */
    private ServiceController<AuditService> start(Intent intent) {
        // Flags 0 and start id 1, the first start command a fresh service receives.
        return Robolectric.buildService(AuditService.class, intent).create().startCommand(0, 1);
    }

    /** Lets the probes, the call polling and the report run until the audit ends. */
    private QualityReport run(AuditService service) throws InterruptedException {
        for (int i = 0; i < 2000 && service.audit.phase == Phase.ACTIVE; i++) {
            ShadowJni.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service.audit;
    }

    private List<Class<?>> kinds() {
        List<Class<?>> kinds = new ArrayList<>();
        // Step events are dropped so the list holds only the audit's lifecycle events, in order.
        for (AuditEvent event : events) if (!(event instanceof AuditEvent.Step)) kinds.add(event.getClass());
        return kinds;
    }

    @Test
    public void theQosScreenRunsTheAuditToItsReport() throws Exception {
        QualityOfServiceActivity activity = Robolectric.buildActivity(QualityOfServiceActivity.class).setup().get();
        // The button only asks for the service, so the test takes the intent from the queue and
        // starts the service itself.
        activity.findViewById(R.id.universal_extras_qos_start).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AuditService.class.getName(), started.getComponent().getClassName());

        ServiceController<AuditService> controller = start(started);
        QualityReport audit = run(controller.get());

        assertEquals(Phase.DONE, audit.phase);
        assertEquals(List.of(AuditEvent.Started.class, AuditEvent.Finished.class), kinds());
        assertTrue(ShadowJni.sent.contains("authenticate YOUR_PROD_APP_ID network@network-test"));
        assertTrue(ShadowJni.sent.contains("createCall mirroring"));
        assertEquals(60, audit.call.indicators.size());
        assertEquals(Phase.DONE, audit.network.phase);
        assertEquals("standin", audit.network.platform);

        ApiServer.Request report = server.received.get(0);
        assertEquals("YOUR_PROD_API_KEY", report.header("X-Authorization"));
        Map<?, ?> sent = (Map<?, ?>) report.json().get("data");
        assertEquals("FAILURE", sent.get("callStatus"));
        assertEquals(audit.summary.url, server.url() + "v1.7/serviceQualities/1");
        assertEquals(audit.summary.url, ((TextView) activity.findViewById(R.id.universal_extras_qos_url)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.universal_extras_qos_summary)).getText().toString().contains("DONE FAILURE"));
        // The service stops itself once the report is sent. Destroying it afterwards leaves the
        // client IDLE.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Rtcc.Status.IDLE, rtcc.status());
    }

    @Test
    public void anAbortedSectionAbortsTheAudit() throws Exception {
        // a refused report aborts the summary, and so the audit
        server.failNext = 500;
        // With the report refused, the summary section aborts, and that aborts the whole audit.
        ServiceController<AuditService> first = start(new Intent(app, AuditService.class));
        QualityReport audit = run(first.get());
        assertEquals(Phase.ABORTED, audit.summary.phase);
        assertEquals(Phase.ABORTED, audit.phase);
        assertEquals(List.of(AuditEvent.Started.class, AuditEvent.Aborted.class), kinds());

        // the network check needs an idle client: a connection in use aborts the audit there
        first.destroy();
        // Settling after destroy lets the first audit's teardown finish before the client is
        // connected again.
        ShadowJni.settle();
        events.clear();
        rtcc.connect(new Identity.ExternalIdentity.ExternalBuilder("app-1", "alice@example"));
        ShadowJni.settle();
        assertEquals(Rtcc.Status.CONNECTED, rtcc.status());
        audit = run(start(new Intent(app, AuditService.class)).get());
        assertEquals(Phase.ABORTED, audit.network.phase);
        // The call section never left PENDING, so the network check runs before the call and its
        // abort skips the call.
        assertEquals(Phase.PENDING, audit.call.phase);
        assertEquals(Phase.ABORTED, audit.phase);
        assertEquals(List.of(AuditEvent.Started.class, AuditEvent.Aborted.class), kinds());
    }

    @Test
    public void theNotificationsStopActionEndsTheAudit() throws Exception {
        ServiceController<AuditService> controller = start(new Intent(app, AuditService.class));
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // Sending the foreground notification's first action and idling delivers its stop request.
        // Robolectric only records the stop, so the service is destroyed by hand, and lastAudit
        // then holds the aborted audit.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(AuditService.class.getName(), stopped.getComponent().getClassName());

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Phase.ABORTED, AuditService.lastAudit.phase);
        assertEquals(List.of(AuditEvent.Started.class, AuditEvent.Aborted.class), kinds());
    }
}
