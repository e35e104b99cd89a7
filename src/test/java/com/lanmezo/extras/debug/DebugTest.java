/*
 * Exercises the debug module through its deep links, checking the settings, uncaught handler,
 * services and notifications each link produces. Every test gets a fresh AppHost, and restore
 * closes it and puts back the process-wide default uncaught handler, which the debug link
 * replaces. The helper open resolves a link to Deeplink and requires the activity to finish during
 * creation. await drains the main looper until a background result appears, and notification and
 * nm read what was posted through Robolectric's notification manager shadow.
 */
package com.lanmezo.extras.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.extras.debug.Feature;
import app.extras.debug.UncaughtHandler;
import app.start.AppHost;
import app.universal.Universal;

import com.google.firebase.messaging.RemoteMessage;
import com.lanmezo.corporate.R;

import net.midanex.sdk.Rtcc;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import realtime.standin.ShadowJni;

/** The debug module, from its provider at process start and its deep links. */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before any link has replaced the default handler, so
     * restore can put the process default back.
     */
    final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
    AppHost host;

    /** What Android does at process start: the manifest's providers (their singletons and caches belong to the process). */
    @Before
    public void startProcess() throws Exception {
        host = new AppHost();
    }

    @After
    public void restore() throws Exception {
        host.close();
        // The handler is process-wide and outlives the host, so without this an UncaughtHandler
        // installed by one test would still be set in the next.
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
    }

    /**
     * Checks the manifest routes the link to Deeplink, so a broken intent filter fails here and
     * not at the later asserts. It then requires the activity to be finishing right after create,
     * which means each command is applied without showing any UI.
     */
    void open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(Deeplink.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertTrue(Robolectric.buildActivity(Deeplink.class, view).create().get().isFinishing());
    }

    /**
     * Polls at most 300 times, each time idling the main looper and sleeping 10 ms, which gives
     * work on other threads about 3 s of real time. The final assert fails the test if the
     * condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    Notification notification(int id) {
        // Null when nothing with that id is posted, which is what the waits below test for.
        return nm().getNotification(id);
    }

    ShadowNotificationManager nm() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void debugLinkThenCallReportThenClear() throws Exception {
        open("lanmezo-debug://extras/true");
        assertEquals(Boolean.TRUE, Universal.instance.settings.apiInterceptor().get());
        assertEquals(Integer.valueOf(Log.VERBOSE), Universal.instance.settings.loggerVerbosity().get());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtHandler);
        // The link only asks for the service to start, so the intent is taken from the
        // started-services queue and the service is built by hand to read its foreground
        // notification.
        Intent permanent = shadowOf(app).getNextStartedService();
        assertEquals(PermanentNotificationService.class.getName(), permanent.getComponent().getClassName());
        Notification shown = shadowOf(Robolectric.buildService(PermanentNotificationService.class, permanent).create().get()).getLastForegroundNotification();
        assertEquals(3, shown.actions.length);

        // A call is placed and then ended from the far side, and pump runs the host until the
        // debug report notification appears.
        host.call();
        ShadowJni.hangUp();
        host.pump(() -> notification(R.id.universal_extras_debug_report_notification_id) != null);
        Notification report = notification(R.id.universal_extras_debug_report_notification_id);
        assertTrue(report.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString().contains("quality="));
        assertTrue(Feature.MEDIA.file(app).exists());

        // getSavedIntent recovers the intent held inside the third action's PendingIntent.
        // Delivering it means creating DebugIntentService and starting it with that intent, since
        // nothing runs the PendingIntent here.
        Intent clear = shadowOf(report.actions[2].actionIntent).getSavedIntent();
        Robolectric.buildService(DebugIntentService.class, clear).create().startCommand(0, 1);
        // Clearing runs asynchronously, so the test waits for the notification to go before
        // checking that the media file was deleted.
        await(() -> notification(R.id.universal_extras_debug_report_notification_id) == null);
        assertFalse(Feature.MEDIA.file(app).exists());
    }

    @Test
    public void eachDeepLinkCommand() throws Exception {
        // The capitalised argument is accepted like "true". It turns debugging on so the "false"
        // link below has something to undo, and the service it started is dropped from the queue.
        open("lanmezo-debug://extras/TRUE");
        shadowOf(app).clearStartedServices();
        // One link can carry both the command and query settings: "false" sets WARN verbosity and
        // restores the system handler, and the query turns permanentNotification on.
        open("lanmezo-debug://extras/false?permanentNotification=true");
        assertEquals(Boolean.FALSE, Universal.instance.settings.apiInterceptor().get());
        assertEquals(Integer.valueOf(Log.WARN), Universal.instance.settings.loggerVerbosity().get());
        assertSame(systemHandler, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(Boolean.TRUE, Debug.instance(app).permanentNotification().get());

        // "set" takes a level by its Log name (ERROR here), and mediaStats is still false
        // afterwards.
        open("lanmezo-debug://extras/set?loggerVerbosity=ERROR");
        assertEquals(Integer.valueOf(Log.ERROR), Universal.instance.settings.loggerVerbosity().get());
        assertEquals(Boolean.FALSE, Debug.instance(app).mediaStats().get());

        // The dump is built off the main thread before the chooser starts, hence the wait. The
        // file comes back as the stream of the intent wrapped in the chooser, is served under the
        // app's own authority, and contains a logcat section.
        open("lanmezo-debug://extras/send");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Uri dump = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanmezo.corporate.extras.debug", dump.getAuthority());
        assertTrue(new String(app.getContentResolver().openInputStream(dump).readAllBytes()).contains("--- logcat"));

        // An empty command opens the developer options screen.
        open("lanmezo-debug://extras/");
        assertEquals(DeveloperOptionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushNotifiedOnlyWhenSettingOn() throws Exception {
        // A message with the id m-1 and one data pair, kind = ping.
        Bundle data = new Bundle();
        data.putString("google.message_id", "m-1");
        data.putString("kind", "ping");
        Rtcc.instance().bus().post(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        // fcmMessages is still off, so posting the message on the SDK bus shows nothing.
        assertEquals(0, nm().size());

        open("lanmezo-debug://extras/set?fcmMessages=true");
        Rtcc.instance().bus().post(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is tagged with the message id, so messages sharing one notification id
        // each get their own entry. Its text is the key, a newline and the value, and tapping it
        // opens FcmMessageActivity with the id in the data URI.
        Notification push = nm().getNotification("m-1", R.id.universal_extras_debug_fcm_notification_id);
        assertEquals("kind:\nping", push.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        Intent view = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(FcmMessageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("fcm:view#m-1", view.getDataString());
    }
}
