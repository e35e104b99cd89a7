/*
 * Checks the rules the start flows depend on. toastFor starts from a link and asserts that no
 * scenario began, so each case is judged only by the toast it leaves. startWith attaches the init
 * provider with resources whose feature flags and sender id the test controls. assertRefused
 * expects that start to throw a message naming the conflict.
 */
package app.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import app.start.AppHost;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.internal.provider.UniversalInitProvider;
import com.lanmezo.universal.scenario.Scenario;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules Universal's start flows rest on: deep-link parsing, one running scenario at a time, the feature-flag checks. */
@RunWith(RobolectricTestRunner.class)
public class UniversalRulesTest {

    @Before
    public void startProcess() {
        // Starting the process first means Universal.instance and its scenarios exist in every
        // test.
        AppHost.startProcess();
    }

    static String toastFor(String link) {
        // Clears earlier toasts so that a link which shows none yields null.
        ShadowToast.reset();
        // A null link becomes an intent with no action and no data.
        Universal.startFromIntent(link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertNull(Universal.instance.scenarios.scenario);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void deepLinksWithoutAStartableActionAreEmptyInvalidOrUnsupported() {
        String invalid = "This link is incomplete.";
        // Links that name no action at all are dropped silently, with no toast.
        assertNull(toastFor(null));
        assertNull(toastFor("https://ppr.example.org"));
        assertNull(toastFor("lanmezo://"));
        // A known action that lacks its id or value shows the incomplete-link message. An
        // unrecognised debug value does the same.
        assertEquals(invalid, toastFor("https://ppr.example.org/call"));
        assertEquals(invalid, toastFor("https://ppr.example.org/register"));
        assertEquals(invalid, toastFor("https://ppr.example.org/debug/maybe"));
        assertEquals(invalid, toastFor("lanmezo://qualif?mode=register"));
        assertEquals(invalid, toastFor("lanmezo://qualif?other=1"));
        // A well-formed but unknown action gets a separate unsupported message.
        assertEquals("This link is not supported by this version.", toastFor("https://ppr.example.org/meet/1"));
        // A null intent must be accepted without throwing.
        Universal.startFromIntent(null);
    }

    @Test
    public void aScenarioIsRefusedWhileAnotherRunsAndReplacedOnceItEnded() {
        UniversalJobsTest.TestStep step = new UniversalJobsTest.TestStep();
        Scenario running = new Scenario(step);
        Universal.startScenario(running);
        shadowOf(Looper.getMainLooper()).idle();
        Scenario refused = new Scenario(new UniversalJobsTest.TestStep());
        // While running is active the new scenario is ignored and stays IDLE.
        Universal.startScenario(refused);
        assertEquals(Scenario.Status.IDLE, refused.status);
        assertSame(running, Universal.instance.scenarios.scenario);
        // The running step's last callback is still show, so the refused start left it untouched.
        assertEquals("show", step.calls.get(step.calls.size() - 1));

        // Starting the running scenario again keeps it ACTIVE and does not end it.
        Universal.startScenario(running);
        assertEquals(Scenario.Status.ACTIVE, running.status);

        // Finishing the only step ends the scenario, after which a new scenario takes its place.
        step.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Scenario.Status.ENDED, running.status);
        Scenario next = new Scenario(new UniversalJobsTest.TestStep());
        Universal.startScenario(next);
        assertSame(next, Universal.instance.scenarios.scenario);
        assertEquals(Scenario.Status.ACTIVE, next.status);
    }

    /** The init provider attached with these feature flags (5, 6, 8) and push sender id. */
    static void startWith(boolean automatic, boolean guestReady, boolean fcm, String senderId, String authority) {
        Context app = RuntimeEnvironment.getApplication();
        Map<Integer, Boolean> flags = Map.of(R.bool.universal_feature_automatic_lifecycle, automatic,
                R.bool.universal_feature_guest_ready_lifecycle, guestReady, R.bool.universal_feature_fcm, fcm);
        Resources base = app.getResources();
        @SuppressWarnings("deprecation")
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return flags.containsKey(id) ? flags.get(id) : super.getBoolean(id);
            }

            @Override
            public String getString(int id) {
                return id == R.string.universal_feature_fcm_sender_id ? senderId : super.getString(id);
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        // Attaching info to a ContentProvider calls its onCreate, so this runs the provider's
        // start checks against the wrapped resources.
        new UniversalInitProvider().attachInfo(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        }, info);
    }

    /**
     * fail() throws an AssertionError, which is not a RuntimeException. It escapes the catch, so
     * the test fails whenever the start succeeds.
     */
    static void assertRefused(boolean automatic, boolean guestReady, boolean fcm, String senderId, String authority, String message) {
        try {
            startWith(automatic, guestReady, fcm, senderId, authority);
            fail();
        } catch (RuntimeException e) {
            // The thrown message is passed to assertTrue so that a mismatch shows what was
            // actually thrown.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void featureFlagsThatContradictEachOtherStopTheStart() {
        String authority = "com.lanmezo.corporate.universalinitprovider";
        // The guest-ready lifecycle without the automatic lifecycle is refused.
        assertRefused(false, true, false, "", authority, "universal_feature_automatic_lifecycle=false BUT universal_feature_guest_ready_lifecycle=true");
        // Push turned on with an empty sender id is refused.
        assertRefused(true, false, true, "", authority, "universal_feature_fcm=true BUT universal_feature_fcm_sender_id");
        // An unexpected provider authority is refused even with every flag off.
        assertRefused(false, false, false, "", "com.lanmezo.universal.universalinitprovider", "Incorrect provider authority");
        // Clears the instance left by startProcess so that the valid starts below build a new one.
        Universal.instance = null;
        startWith(true, true, false, "", authority);
        // Both consistent combinations start; the second turns push on and gives a sender id.
        startWith(true, false, true, "12345", authority);
        assertSame(RuntimeEnvironment.getApplication(), Universal.instance.context);
    }
}
