// The start command (README): the app under Robolectric with the stand-ins (ApiServer, ShadowJni); opens the launcher
// or the activity a deep link (-Dlink) opens, runs what the app starts for -Dseconds and prints what the screen shows.
// Its name matches no test pattern: run it with -Dtest=StartApp.
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.core.universal.api.ApiServer;
import app.universal.Universal;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity screen;

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link", "");
        try (AppHost host = new AppHost()) {
            ApiServer server = host.server;
            Intent intent;
            if (link.isEmpty()) {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (intent == null) {
                    print("No launcher activity: give a deep link, e.g. -Dlink=https://qualif.example.org/register/demo");
                    return;
                }
            } else {
                Uri uri = Uri.parse(link);
                List<String> segments = uri.getPathSegments();
                String token = "register".equals(segments.isEmpty() ? null : segments.get(0)) && segments.size() > 1 ? segments.get(1)
                        : uri.isHierarchical() ? uri.getQueryParameter("token") : null;
                if (token != null) server.registration(token, "agent@example.org", "app-1");
                // the reference of a call link names a session whose agent answers the guest
                String reference = segments.size() > 1 && !"register".equals(segments.get(0)) && !"debug".equals(segments.get(0))
                        ? segments.get(1) : uri.isHierarchical() ? uri.getQueryParameter("lanmezo") : null;
                if (reference != null) server.session(reference, "app-1", "agent@example.org");
                intent = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
            }
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            if (target == null) {
                print("No activity opens " + intent);
                return;
            }
            print("Opening " + target.activityInfo.name + " for " + (link.isEmpty() ? "launch" : link));
            open(intent.setClassName(app, target.activityInfo.name));
            // counted from the first screen, as process start and the backend take their time on a busy machine
            long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 5);
            for (int opened = 0; System.currentTimeMillis() < end; Thread.sleep(50)) {
                for (Intent service : shadowOf(app).getAllStartedServices()) {
                    print("Service " + service.getComponent().getClassName() + (service.getAction() == null ? "" : " " + service.getAction()));
                }
                host.step();
                while (opened < host.screens.size()) open(host.screens.get(opened++));
            }
            printScreen();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            // for another app (a share chooser...): what it offers is shown, nothing is opened
            Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            print("Intent " + intent.getAction() + (offered == null ? "" : " offering " + offered.getAction() + " " + offered.getType() + " " + offered.getExtras()));
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        print("Activity " + type.getName() + (intent.getData() == null ? "" : " " + intent.getData()));
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (!activity.isFinishing()) screen = activity;
    }

    private void printScreen() {
        print("--- Screen ---");
        if (screen == null || screen.isFinishing()) {
            print("(no activity shown)");
        } else {
            print(screen.getClass().getName() + (screen.getTitle() == null ? "" : " \"" + screen.getTitle() + "\""));
            printViews(screen.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) print("Toast: " + ShadowToast.getTextOfLatestToast());
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            StringBuilder text = new StringBuilder("Notification: " + notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE));
            CharSequence body = notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT);
            if (body != null) text.append(" - ").append(body);
            if (notification.actions != null) for (Notification.Action action : notification.actions) text.append(" [").append(action.title).append("]");
            print(text.toString());
        }
        print("Agent: " + (Universal.instance.agents.current() == null ? "none" : Universal.instance.agents.current().getLogin()));
        print("Scenario: " + Universal.instance.scenarios.getStatus());
    }

    private static void printViews(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            print("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            print("  " + view.getClass().getSimpleName() + " [" + view.getContentDescription() + (view.isEnabled() ? "" : ", disabled") + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printViews(group.getChildAt(i));
        }
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
