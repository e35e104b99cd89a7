/*
 * Tests UniversalLauncherActivity as opened by the package's launch intent. It checks the message
 * with its in-text link to the QoS screen, the SMS, email and browser buttons, and that a running
 * scenario is resumed in place of the screen. installApp registers fake apps in Robolectric's
 * package manager so the launcher's intent queries find handlers. launch and click drive the
 * activity and return whatever it starts next.
 */
package com.lanmezo.extras.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import app.links.IntentSpan;
import app.start.AppHost;
import app.universal.Universal;

import com.lanmezo.corporate.R;
import com.lanmezo.extras.qos.QualityOfServiceActivity;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.Step;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The launcher screen, opened by the app's launch intent. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startProcess() {
        // Only the process start is needed here; no host is kept or closed.
        AppHost.startProcess();
    }

    /** An installed app with a launcher entry that handles SENDTO for the scheme. */
    void installApp(String pkg, String scheme) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter send = new IntentFilter(Intent.ACTION_SENDTO);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataScheme(scheme);
        pm.addIntentFilterForActivity(main, send);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    Activity launch() {
        // The intent comes from the manifest, so this also checks that UniversalLauncherActivity
        // is the package's launcher entry. setup runs create, start and resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(UniversalLauncherActivity.class, intent).setup().get();
    }

    Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherShowsMessageQosLinkAndButtons() throws Exception {
        // One smsto handler and two mailto handlers. The single SMS app is targeted directly by
        // package. The two mail apps lead to a chooser whose EXTRA_INITIAL_INTENTS holds one
        // intent.
        installApp("org.example.sms", "smsto");
        installApp("org.example.mail", "mailto");
        installApp("org.example.webmail", "mailto");
        Activity launcher = launch();
        assertEquals(R.drawable.universal_icon, app.getPackageManager().resolveActivity(launcher.getIntent(), 0).getIconResource());

        assertEquals(View.VISIBLE, launcher.findViewById(R.id.universal_extras_launcher_title).getVisibility());
        TextView message = launcher.findViewById(R.id.universal_extras_launcher_message);
        assertTrue(message.getText().toString().startsWith(app.getString(R.string.universal_extras_launcher_message)));
        assertTrue(message.getText().toString().contains(app.getString(R.string.universal_extras_launcher_qos)));
        // The QoS text is an IntentSpan inside the message, and clicking the first span starts
        // QualityOfServiceActivity.
        IntentSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), IntentSpan.class);
        links[0].onClick(message);
        assertEquals(QualityOfServiceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertEquals("org.example.sms", click(launcher, R.id.universal_extras_launcher_button_sms).getPackage());
        Intent chooser = click(launcher, R.id.universal_extras_launcher_button_email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertEquals("https://www.example.org", click(launcher, R.id.universal_extras_launcher_button_browser).getDataString());
    }

    @Test
    public void buttonsWithoutAnAppOrTheirFlagStayHidden() {
        installApp("org.example.mail", "mailto");
        ActivityController<UniversalLauncherActivity> controller = Robolectric.buildActivity(UniversalLauncherActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Resources res = controller.get().getResources(); // the email flag off, as a build's values would set it
        // The field is replaced before setup so the activity reads this getBoolean while it builds
        // its views. Every other resource flag passes through unchanged.
        ReflectionHelpers.setField(controller.get(), "mResources", new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id != R.bool.universal_extras_launcher_button_email && super.getBoolean(id);
            }
        });
        Activity launcher = controller.setup().get();
        // SMS is hidden for lack of a handler, and email is hidden even though a mail app exists,
        // because its flag is off. The browser button stays visible.
        assertEquals(View.GONE, launcher.findViewById(R.id.universal_extras_launcher_button_sms).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.universal_extras_launcher_button_email).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.universal_extras_launcher_button_browser).getVisibility());
    }

    @Test
    public void activeScenarioIsResumedWithoutTheScreen() {
        // A one-element array lets the anonymous Step increment a counter captured from the
        // method.
        int[] shown = {0};
        Universal.startScenario(new Scenario(new Step() {
            @Override
            public void show() {
                shown[0]++;
            }
        }));
        // Idling lets the scenario show its step once before the launcher opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown[0]);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create is run: the launcher finishes inside onCreate and shows the scenario's step
        // again, making the count 2.
        Activity launcher = Robolectric.buildActivity(UniversalLauncherActivity.class, intent).create().get();
        assertTrue(launcher.isFinishing());
        assertEquals(2, shown[0]);
    }
}
