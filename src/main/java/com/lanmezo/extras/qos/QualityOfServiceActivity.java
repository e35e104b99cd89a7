/*
 * Shows the progress of a quality-of-service audit and lets the user start one. The views are
 * bound once in onCreate. While the activity is started, it listens on the Rtcc bus and repaints
 * everything from each AuditEvent's report. onStart also repaints from AuditService.lastAudit,
 * which catches up with events missed while the activity was stopped. The start button hands
 * clicks to QualityClickListener, and the button stays disabled while the shown audit is ACTIVE.
 */
package com.lanmezo.extras.qos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.call.event.Subscribe;
import app.quality.QualityClickListener;
import app.quality.QualityReport;
import app.quality.QualitySection;

import com.lanmezo.corporate.R;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

/**
 * The quality-of-service screen: its button starts the audit (AuditService), and it shows each
 * section's phase and result as the audit's events come, then the report's URL.
 */
public class QualityOfServiceActivity extends AppCompatActivity {
    /**
     * Bound in onCreate and rewritten by show() on every event; one TextView per report section,
     * plus the report URL.
     */
    private Button start;
    private TextView hardware;
    private TextView camera;
    private TextView network;
    private TextView call;
    private TextView summary;
    private TextView url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.universal_extras_qos_activity);
        start = findViewById(R.id.universal_extras_qos_start);
        hardware = findViewById(R.id.universal_extras_qos_hardware);
        camera = findViewById(R.id.universal_extras_qos_camera);
        network = findViewById(R.id.universal_extras_qos_network);
        call = findViewById(R.id.universal_extras_qos_call);
        summary = findViewById(R.id.universal_extras_qos_summary);
        url = findViewById(R.id.universal_extras_qos_url);
        // The listener gets this activity, which offers startAudit for it to call.
        start.setOnClickListener(new QualityClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so only a started activity receives audit events.
        Rtcc.instance().bus().register(this);
        // Repaints from the last known report, which may be null before any audit has run.
        show(AuditService.lastAudit);
    }

    @Override
    protected void onStop() {
        Rtcc.instance().bus().unregister(this);
        super.onStop();
    }

    /**
     * Starts the audit service; an audit under way goes on. In the foreground (a user's action)
     * the service is started as a foreground service.
     */
    public void startAudit(boolean foreground) {
        Intent intent = new Intent(this, AuditService.class);
        if (foreground) {
            // On API 26 and later, a service started this way must call startForeground soon after
            // it starts, or the platform stops it.
            ContextCompat.startForegroundService(this, intent);
        } else {
            // A plain startService, which the platform restricts on API 26 and later while the app
            // is in the background.
            startService(intent);
        }
    }

    /**
     * Each event carries the whole report, so the screen is redrawn from it instead of being
     * patched.
     */
    @Subscribe
    public void onAuditEvent(AuditEvent event) {
        show(event.audit);
    }

    private void show(QualityReport audit) {
        // The button is enabled with no audit yet or with a finished one; an ACTIVE phase disables
        // it, so a second audit is not started from here.
        start.setEnabled(audit == null || audit.phase != QualityReport.Phase.ACTIVE);
        if (audit == null) {
            return;
        }
        show(hardware, R.string.universal_extras_qos_hardware, audit.hardware, "");
        show(camera, R.string.universal_extras_qos_camera, audit.camera, "");
        show(network, R.string.universal_extras_qos_network, audit.network, "");
        // With no call indicator yet the detail is empty; otherwise it formats the indicator count
        // and the last indicator's local and remote values.
        Call.QualityIndicator last = audit.call.lastIndicator();
        show(call, R.string.universal_extras_qos_call, audit.call, last == null ? ""
                : getString(R.string.universal_extras_qos_call_samples, audit.call.indicators.size(), last.local, last.remote));
        show(summary, R.string.universal_extras_qos_summary, audit.summary, "");
        url.setText(audit.summary.url);
    }

    private void show(TextView view, int name, QualitySection section, String detail) {
        // One format string for every section line: name, phase, status and detail.
        view.setText(getString(R.string.universal_extras_qos_section, getString(name), section.phase, section.status(), detail));
    }
}
