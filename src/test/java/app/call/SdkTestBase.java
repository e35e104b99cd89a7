/*
 * Each test starts from a fresh Rtcc on the Robolectric application with the test itself
 * subscribed to every bus event, so events records everything posted, in order. The helpers bring
 * a test to a known state: a connected user with events and sent lines cleared, a call created the
 * way the app creates one, or an active call cleared again. Tests then read events back by type.
 */
package app.call;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import app.call.event.Subscribe;
import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.StatusEvent;
import realtime.standin.ShadowJni;

/** Rtcc on the stand-in core; every event posted on the bus is kept in {@link #events}. */
public abstract class SdkTestBase {

    /**
     * Filled only by onEvent; tests clear it through the helpers.
     */
    final List<Object> events = new ArrayList<>();
    Rtcc rtcc;

    /**
     * Taking Object makes this test receive every event, so nothing posted while it is registered
     * becomes a DeadEvent.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void initRtcc() {
        Rtcc.init(RuntimeEnvironment.getApplication());
        rtcc = Rtcc.instance();
        rtcc.bus().register(this);
    }

    void connect() {
        rtcc.connect(new Identity.ExternalIdentity.ExternalBuilder("app-1", "alice@example"));
        ShadowJni.settle();
        // Cleared after settling, so tests see only what they cause themselves.
        events.clear();
        ShadowJni.sent.clear();
    }

    /** Places a call the way the call step does: a Call in CallEvents, then the core's create. */
    Call call(String key, Call.CallType type) {
        CallEvents calls = rtcc.call();
        calls.call = new Call(rtcc, calls, Call.CallExecutor.DEFAULT, key, type, new Call.CallOptions());
        // Only hosting uses nCreateCallHost; every other type goes through nCreateCall.
        if (type == Call.CallType.CONFERENCE_HOST) Jni.nCreateCallHost(key);
        else Jni.nCreateCall(key);
        ShadowJni.settle();
        return calls.call;
    }

    Call activeCall() {
        connect();
        Call call = call("bob@example", Call.CallType.CALL_OUTBOUND);
        events.clear();
        ShadowJni.sent.clear();
        return call;
    }

    <T> List<T> of(Class<T> type) {
        List<T> found = new ArrayList<>();
        // isInstance keeps post order and also matches subclasses.
        for (Object event : events) if (type.isInstance(event)) found.add(type.cast(event));
        return found;
    }

    List<Call.CallStatus> statuses() {
        List<Call.CallStatus> found = new ArrayList<>();
        for (StatusEvent event : of(StatusEvent.class)) found.add(event.status);
        return found;
    }

    /** Waits for a line from a worker thread. */
    static void awaitSent(String line) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart, about two seconds in all.
        for (int i = 0; i < 200 && !ShadowJni.sent.contains(line); i++) Thread.sleep(10);
        assertTrue(ShadowJni.sent + " has " + line, ShadowJni.sent.contains(line));
    }
}
