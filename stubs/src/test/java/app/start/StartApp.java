// The start command (README): the app under Robolectric with the stand-ins (ApiServer, ShadowJni); opens the launcher
// or the activity a deep link (-Dlink) opens, runs what the app starts for -Dseconds and prints what the screen shows.
// Its name matches no test pattern: run it with -Dtest=StartApp.
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.core.universal.api.ApiServer;
import app.universal.Universal;

import com.lanmezo.universal.internal.provider.UniversalInitProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import realtime.standin.ShadowJni;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private Activity screen;

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link", "");
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 5);
        try (ApiServer server = new ApiServer().start()) {
            Robolectric.buildContentProvider(UniversalInitProvider.class).create(app.getPackageName() + ".universalinitprovider");
            Universal.instance.settings.apiBaseUrl().set(server.url());
            Intent intent;
            if (link.isEmpty()) {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (intent == null) {
                    print("No launcher activity in this build yet: give a deep link, e.g. -Dlink=https://qualif.example.org/register/demo");
                    return;
                }
            } else {
                Uri uri = Uri.parse(link);
                List<String> segments = uri.getPathSegments();
                String token = "register".equals(segments.isEmpty() ? null : segments.get(0)) && segments.size() > 1 ? segments.get(1)
                        : uri.isHierarchical() ? uri.getQueryParameter("token") : null;
                if (token != null) server.registration(token, "agent@example.org", "app-1");
                intent = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
            }
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            if (target == null) {
                print("No activity opens " + intent);
                return;
            }
            print("Opening " + target.activityInfo.name + " for " + (link.isEmpty() ? "launch" : link));
            open(intent.setClassName(app, target.activityInfo.name));
            while (System.currentTimeMillis() < end) {
                ShadowJni.settle();
                Intent next;
                while ((next = shadowOf(app).getNextStartedService()) != null) startService(next);
                while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
                Thread.sleep(50);
            }
            printScreen();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        print("Activity " + type.getName() + (intent.getData() == null ? "" : " " + intent.getData()));
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (!activity.isFinishing()) screen = activity;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) services.put(type, controller = Robolectric.buildService(type, intent).create());
        print("Service " + type.getName() + (intent.getAction() == null ? "" : " " + intent.getAction()));
        controller.withIntent(intent).startCommand(0, 1);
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
