/*
 * Shows a launcher screen that either hands control straight back to an active scenario or shows a
 * message with up to three shortcut buttons for SMS, email and a web page. onCreate initializes
 * Universal, checks the scenario status, then builds the message, adding a tappable link to a
 * quality-of-service activity only when that activity class can be found and started. The SMS and
 * email buttons need both an enabling boolean resource and an app that resolves through
 * resolveLaunchIntent; the browser button needs only its flag. resolveLaunchIntent turns an
 * implicit intent into one app's launch intent or a chooser, and launchActivity starts it and
 * swallows any failure.
 */
package com.lanmezo.extras.launcher;

import app.links.IntentSpan;
import app.universal.util.SpanBuilder;
import app.universal.Checks;
import app.universal.Universal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.scenario.Scenario;

import java.util.ArrayList;
import java.util.List;

public class UniversalLauncherActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Universal.instance is read on the next line, so initialization has to come first.
        Universal.init(this.getApplicationContext());

        // An active scenario is resumed and the activity finishes before any layout is inflated;
        // the return keeps the rest of onCreate from touching views that do not exist.
        if (Universal.instance.scenarios.getStatus() == Scenario.Status.ACTIVE) {
            Universal.instance.scenarios.resume();
            finish();
            return;
        }

        setContentView(R.layout.universal_extras_launcher_activity);

        // The title is hidden only when the icon fails to load (null or an exception) and the
        // launcher name string is empty as well; a loaded icon keeps it visible whatever the text
        // is.
        boolean titleVisible = true;
        Drawable titleIcon = null;
        try {
            titleIcon = ContextCompat.getDrawable(this, R.drawable.universal_icon);
        } catch (Exception ignored) {
        }
        if (titleIcon == null) {
            CharSequence title = getString(R.string.universal_extras_launcher_name);
            if (TextUtils.isEmpty(title)) {
                titleVisible = false;
            }
        }
        if (!titleVisible) {
            findViewById(R.id.universal_extras_launcher_title).setVisibility(View.GONE);
        }

        final CharSequence qosMessage;
        {
            SpanBuilder qosBuilder = null;
            // A null class leaves qosBuilder null, so the message gets no link and qosMessage
            // becomes the empty string.
            Class<?> qosClass = Checks.resolveClass(this, "com.lanmezo.extras.qos.QualityOfServiceActivity");
            if (qosClass != null) {
                Intent qosIntent = new Intent(this, qosClass);
                qosIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The class alone is not enough; the intent must also resolve to an activity, or
                // the link is left out.
                if (qosIntent.resolveActivity(getPackageManager()) != null) {
                    SpanBuilder builder = new SpanBuilder();
                    builder.append("\n\n");
                    builder.addSpan(new android.text.style.AlignmentSpan.Standard(android.text.Layout.Alignment.ALIGN_NORMAL));
                    builder.addSpan(new IntentSpan(this, qosIntent));
                    // ImageSpan draws its icon in place of the text it covers, so the single space
                    // appended next gives the icon a character to replace.
                    builder.addSpan(new ImageSpan(this, R.drawable.universal_extras_launcher_qos_icon));
                    builder.text.append(' ');
                    builder.endSpan();
                    // Four spans are opened and four endSpan calls follow, so the alignment and
                    // intent spans stay open across the icon, the gap and the underlined label,
                    // making the whole run tappable.
                    builder.append("  ");
                    builder.addSpan(new UnderlineSpan());
                    // qosBuilder is assigned only on this path, so qosMessage is non-empty exactly
                    // when the intent resolved.
                    qosBuilder = builder;
                    CharSequence qosLabel = getText(R.string.universal_extras_launcher_qos);
                    // With a null label the icon link is still built, only the underlined text is
                    // empty.
                    if (qosLabel != null) {
                        builder.text.append(qosLabel);
                    }
                    builder.endSpan();
                    builder.endSpan();
                    builder.endSpan();
                    builder.append("\u200b");
                }
            }
            if (qosBuilder == null) {
                qosMessage = "";
            } else {
                qosMessage = qosBuilder.build();
            }
        }

        TextView messageView = findViewById(R.id.universal_extras_launcher_message);
        // TextUtils.concat keeps the spans of both parts; LinkMovementMethod is what routes taps
        // on clickable spans in the text.
        messageView.setText(TextUtils.concat(getText(R.string.universal_extras_launcher_message), qosMessage));
        messageView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());

        final boolean sms_enabled = getResources().getBoolean(R.bool.universal_extras_launcher_button_sms);
        // A null result hides the button, so its click listener can only fire with a non-null
        // intent.
        final Intent sms_intent = resolveLaunchIntent(this, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
        final Button sms_button = findViewById(R.id.universal_extras_launcher_button_sms);
        sms_button.setVisibility(sms_enabled && sms_intent != null ? View.VISIBLE : View.GONE);
        sms_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(UniversalLauncherActivity.this, sms_intent);
            }
        });

        final boolean email_enabled = getResources().getBoolean(R.bool.universal_extras_launcher_button_email);
        final Intent email_intent = resolveLaunchIntent(this, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        final Button email_button = findViewById(R.id.universal_extras_launcher_button_email);
        email_button.setVisibility(email_enabled && email_intent != null ? View.VISIBLE : View.GONE);
        email_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(UniversalLauncherActivity.this, email_intent);
            }
        });

        final boolean browser_enabled = getResources().getBoolean(R.bool.universal_extras_launcher_button_browser);
        final String browser_host = getResources().getString(R.string.universal_extras_launcher_button_browser_value);
        // The resource holds only the host part and the scheme is prefixed here; this intent is
        // never resolved, so if no browser handles it the click fails inside launchActivity and is
        // only printed.
        final Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + browser_host));
        final Button browser_button = findViewById(R.id.universal_extras_launcher_button_browser);
        browser_button.setVisibility(browser_enabled ? View.VISIBLE : View.GONE);
        browser_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(UniversalLauncherActivity.this, browser_intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including right after onCreate when no scenario was
        // active.
        Universal.instance.scenarios.resume();
    }

    public static void launchActivity(UniversalLauncherActivity activity, Intent intent) {
        // Any exception, such as no activity for the intent, is printed and dropped; the user gets
        // no feedback.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Intent resolveLaunchIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = null;
        try {
            // A failed query counts as no match and yields null.
            infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception ignored) {
            return null;
        }

        if (infos.isEmpty()) {
            return null;
        } else if (infos.size() == 1) {
            // With one match the app's own launch intent is returned, so the SENDTO action and its
            // smsto:/mailto: data are not passed on; it may be null when the package has no
            // launcher entry.
            return pm.getLaunchIntentForPackage(infos.get(0).activityInfo.packageName);
        } else {
            ArrayList<Intent> targetedShareIntents = new ArrayList<>(infos.size());
            // Packages without a launch intent are skipped, so the list can end up shorter than
            // the matches or empty.
            for (ResolveInfo info : infos) {
                Intent launchIntent = pm.getLaunchIntentForPackage(info.activityInfo.packageName);
                if (launchIntent != null) {
                    targetedShareIntents.add(new LabeledIntent(launchIntent, info.activityInfo.packageName, info.loadLabel(pm), info.icon));
                }
            }

            if (targetedShareIntents.isEmpty()) {
                return null;
            } else if (targetedShareIntents.size() == 1) {
                return targetedShareIntents.get(0);
            } else {
                // The first intent becomes the chooser target and the rest become initial intents,
                // so all appear. Example: matches A, B and C each with a launch intent give a
                // chooser on A with B and C added; if only B had a launch intent, B is returned
                // directly.
                Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), null);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new LabeledIntent[0]));
                return chooser;
            }
        }
    }
}
