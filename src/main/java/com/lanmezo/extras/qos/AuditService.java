/*
 * Foreground service that runs one quality audit through a fixed order of sections: hardware,
 * camera, network, call, then summary. advance() is the driver: it starts the first unfinished
 * section, and each section's completion, from a probe or an Rtcc bus event, calls advance() again
 * until all are done, when Finished is posted and the service stops itself. The current report,
 * the main-thread handler and the bus registration are shared by the probes and by the subscribed
 * methods. Every section change goes through startStep, finishStep or abortStep, which post an
 * AuditEvent.Step.
 */
package com.lanmezo.extras.qos;

import app.quality.CallEndListener;
import app.quality.CallMirroringTask;
import app.quality.CallSection;
import app.quality.CameraProbe;
import app.quality.CameraSection;
import app.quality.CpuMemoryProbe;
import app.quality.HardwareSection;
import app.quality.NetworkSection;
import app.quality.QualityReport;
import app.quality.QualityReportTask;
import app.quality.QualitySection;
import app.quality.SummarySection;
import app.universal.Checks;
import app.universal.Universal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.quality.QualityOfService;

import app.call.Identity;
import app.call.VideoModule;
import app.call.event.Subscribe;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.StatusEvent;

public class AuditService extends android.app.Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive.
     */
    public static AuditService instance;
    public final Handler handler;
    public final Rtcc rtcc;
    public QualityReport audit;
    /**
     * Unlike audit, this keeps the last report reachable after the service is destroyed.
     */
    public static QualityReport lastAudit;

    public AuditService() {
        // Built on the main looper, so delayed call tasks and quality polling run on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.rtcc = Rtcc.instance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // Registered before any audit exists so the @Subscribe methods get Rtcc events; onDestroy
        // unregisters.
        rtcc.bus().register(this);

        // From Android O a notification needs its channel to exist; the same channel id is used
        // for the builder below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = getString(R.string.universal_extras_qos_notification_channel_id);
            CharSequence name = getText(R.string.universal_extras_qos_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Action stopAction;
        {
            CharSequence stopLabel = getText(R.string.universal_extras_qos_notification_action_stop);
            Intent intent = new Intent(this, AuditServiceReceiver.class);
            intent.setAction("STOP");

            int requestCode = 0;
            // A fixed request code with FLAG_UPDATE_CURRENT makes every creation reuse one
            // PendingIntent for the STOP broadcast.
            PendingIntent stopIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            stopAction = new NotificationCompat.Action(R.drawable.universal_extras_qos_ic_close_black_24dp, stopLabel, stopIntent);
        }

        {
            String channelId = getString(R.string.universal_extras_qos_notification_channel_id);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setCategory(NotificationCompat.CATEGORY_STATUS);
                builder.setColor(ContextCompat.getColor(this, R.color.universal_colorNotification));
                builder.setUsesChronometer(true);
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.addAction(stopAction);
                builder.setLocalOnly(true);
                builder.setOnlyAlertOnce(true);
                // The large icon is loaded only below Android N.
                builder.setLargeIcon(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? null : Checks.loadLargeIcon(this));
                builder.setSmallIcon(R.drawable.universal_extras_qos_ic_network_check_white_24dp);
                builder.setContentTitle(getText(R.string.universal_extras_qos_notification_title));
                // Zero maximum with indeterminate true shows a spinning bar rather than a
                // fraction.
                builder.setProgress(0, 0, true);
            }
            final Notification notification = builder.build();
            final int id = R.id.universal_extras_qos_notification_id;
            // startForeground is called during onCreate, before any audit work begins.
            startForeground(id, notification);
        }
    }

    public static final Call.CallOptions callOptions;

    static {
        // Shared call options: video on with the VGA profile, and an extra flag turning audio off.
        Call.CallOptions options = new Call.CallOptions();
        options.getExtras().putBoolean("audio", false);
        options.setVideo(true);
        options.getExtras().putSerializable("video.profile", VideoModule.VideoProfile.VGA);
        callOptions = options;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command creates a report; later ones while it exists do nothing.
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        if (audit == null) {
            lastAudit = audit = new QualityReport();
            rtcc.bus().post(new AuditEvent.Started(audit));
            advance();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        rtcc.bus().unregister(this);

        // An unfinished audit is aborted, posting Aborted; the stopSelf inside is redundant while
        // already destroying.
        if (audit != null && audit.phase != QualityReport.Phase.DONE) {
            abortAudit();
        }

        Rtcc.Status status = rtcc.status();
        Call call = rtcc.call().call;
        // A live call gets a CallEndListener registered before the hangup; otherwise a non-idle
        // Rtcc is disconnected.
        if (call != null && call.status != Call.CallStatus.ENDED) {
            rtcc.bus().register(new CallEndListener());
            call.hangup();
        } else if (status != Rtcc.Status.IDLE) {
            rtcc.disconnect();
        }

        instance = null;
    }

    public final void advance() {
        // An aborted audit ignores further calls; the first call moves the report from PENDING to
        // ACTIVE.
        if (audit == null || audit.phase == QualityReport.Phase.ABORTED) {
            return;
        } else if (audit.phase == QualityReport.Phase.PENDING) {
            audit.phase = QualityReport.Phase.ACTIVE;
        }

        // In each branch a PENDING section is started and an ACTIVE one is left alone, so calling
        // advance while a section runs does nothing. Network and call also count ABORTED as
        // finished, so they can be skipped.
        if (audit.hardware.phase != QualityReport.Phase.DONE) {
            if (audit.hardware.phase == QualityReport.Phase.PENDING) {
                HardwareSection step = audit.hardware;
                startStep(step);
                // AsyncTask.execute runs the probe on AsyncTask's default serial executor, off the
                // main thread.
                AsyncTask.execute(new CpuMemoryProbe(this, step));
            }
            return;
        } else if (audit.camera.phase != QualityReport.Phase.DONE) {
            if (audit.camera.phase == QualityReport.Phase.PENDING) {
                CameraSection step = audit.camera;
                startStep(step);
                AsyncTask.execute(new CameraProbe(this, step));
            }
            return;
        } else if (audit.network.phase != QualityReport.Phase.DONE && audit.network.phase != QualityReport.Phase.ABORTED) {
            if (audit.network.phase == QualityReport.Phase.PENDING) {
                NetworkSection step = audit.network;
                startStep(step);
                // The network test needs its own fresh connection, so an Rtcc that is not idle
                // aborts both the section and the whole audit.
                if (rtcc.status() != Rtcc.Status.IDLE) {
                    abortStep(step);
                    abortAudit();
                } else {
                    // A missing default environment falls back to PROD; an environment not listed
                    // leaves builder null and no connection is attempted. Success or failure of
                    // connect arrives later through onRtccStatus or onRtccError.
                    Environment environment = Universal.instance.settings.defaultEnvironment().get();
                    Identity.IdentityBuilder builder = null;
                    if (environment == null) {
                        environment = Environment.PROD;
                    }
                    if (environment == Environment.PROD) {
                        builder = new Identity.ExternalIdentity.ExternalBuilder("YOUR_PROD_APP_ID", "network@network-test");
                        builder.secret = "prod";
                    } else if (environment == Environment.PPR) {
                        builder = new Identity.ExternalIdentity.ExternalBuilder("YOUR_PPR_APP_ID", "network-ppr@network-test");
                        builder.secret = "ppr";
                    } else if (environment == Environment.QUALIF) {
                        builder = new Identity.ExternalIdentity.ExternalBuilder("YOUR_QUALIF_APP_ID", "network-qualif@network-test");
                        builder.secret = "qualif";
                    } else if (environment == Environment.EDGE) {
                        builder = new Identity.ExternalIdentity.ExternalBuilder("YOUR_EDGE_APP_ID", "network-edge@network-test");
                        builder.secret = "edge";
                    } else if (environment == Environment.STAGING) {
                        builder = new Identity.ExternalIdentity.ExternalBuilder("YOUR_STAGING_APP_ID", "network-staging@network-test");
                        builder.secret = "staging";
                    }
                    if (builder != null) {
                        rtcc.connect(builder);
                    }
                }
            }
            return;
        } else if (audit.call.phase != QualityReport.Phase.DONE && audit.call.phase != QualityReport.Phase.ABORTED) {
            if (audit.call.phase == QualityReport.Phase.PENDING) {
                CallSection step = audit.call;
                startStep(step);
                // toMillis on a millisecond value returns it unchanged, so the task starts after
                // 400 ms on the main thread.
                handler.postDelayed(new CallMirroringTask(this, step), TimeUnit.MILLISECONDS.toMillis(400));
            }
            return;
        } else if (audit.summary.phase != QualityReport.Phase.DONE) {
            if (audit.summary.phase == QualityReport.Phase.PENDING) {
                SummarySection step = audit.summary;
                startStep(step);
                AsyncTask.execute(new QualityReportTask(this, step));
            }
            return;
        }

        // Reached only when hardware, camera and summary are DONE and network and call are DONE or
        // ABORTED.
        audit.phase = QualityReport.Phase.DONE;
        rtcc.bus().post(new AuditEvent.Finished(audit));
        stopSelf();
    }

    /**
     * Returns null for UNDEFINED, so callers must handle null.
     */
    public static QualityOfService.Status toQualityStatus(QualityReport.QualityStatus status) {
        // each status maps to the service status of the same name; UNDEFINED has no service counterpart
        switch (status) {
            case SUCCESS:
                return QualityOfService.Status.SUCCESS;
            case WARNING:
                return QualityOfService.Status.WARNING;
            case FAILURE:
                return QualityOfService.Status.FAILURE;
        }
        return null;
    }

    public final void abortAudit() {
        // The phase check makes a second call post nothing more; it still calls stopSelf. The
        // current section is aborted before Aborted is posted.
        if (audit != null && audit.phase != QualityReport.Phase.ABORTED) {
            audit.phase = QualityReport.Phase.ABORTED;
            if (audit.section != null) {
                abortStep(audit.section);
            }
            rtcc.bus().post(new AuditEvent.Aborted(audit));
        }
        stopSelf();
    }

    public final void startStep(QualitySection step) {
        // audit.section marks the one running section; finishStep and abortStep clear it, which
        // makes isStepActive false for late events and pending polls.
        audit.section = step;
        step.phase = QualityReport.Phase.ACTIVE;
        rtcc.bus().post(new AuditEvent.Step(audit, step));
    }

    public final void finishStep(QualitySection step) {
        audit.section = null;
        step.phase = QualityReport.Phase.DONE;
        rtcc.bus().post(new AuditEvent.Step(audit, step));
    }

    public final void abortStep(QualitySection step) {
        audit.section = null;
        step.phase = QualityReport.Phase.ABORTED;
        rtcc.bus().post(new AuditEvent.Step(audit, step));
    }

    @Subscribe
    public void onCallStatusEvent(StatusEvent event) {
        CallSection step = audit.call;
        // Status events are ignored unless the call section is the active one. ACTIVE starts the
        // call's audio and starts polling; ENDED aborts the call section and advances to the
        // summary.
        if (isStepActive(step)) {
            // the other call statuses are ignored
            switch (event.status) {
                case ACTIVE:
                    event.call.audioSession.setEnabled(true);
                    pollCallQuality(step);
                    break;
                case ENDED:
                    abortStep(step);
                    advance();
                    break;
            }
        }
    }

    /**
     * All three must hold: audit running, this section current, and the section itself active.
     */
    public final boolean isStepActive(QualitySection step) {
        return audit.phase == QualityReport.Phase.ACTIVE && audit.section == step && step.phase == QualityReport.Phase.ACTIVE;
    }

    public final void pollCallQuality(final CallSection step) {
        if (!isStepActive(step)) {
            return;
        }
        // If there is no call or it is not ACTIVE, nothing is recorded and no further poll is
        // scheduled.
        Call call = rtcc.call().call;
        Call.QualityIndicator indicator;
        if (call != null && call.status == Call.CallStatus.ACTIVE) {
            if (rtcc.status() != Rtcc.Status.CONNECTED) {
                // While Rtcc is not connected a 0/0 sample is still recorded.
                indicator = Call.QualityIndicator.create(0, 0);
            } else if (!Checks.checkCallStatus(call.log, call, Call.CallStatus.ACTIVE)) {
                // A failed status check records nothing this tick, but polling continues below.
                indicator = null;
            } else {
                indicator = Jni.nGetCallQualityIndicator();
            }
            if (indicator != null) {
                step.indicators.add(indicator);
                rtcc.bus().post(new AuditEvent.Step.Call(audit, step, indicator.local, indicator.remote));
            }
            // Polls run every 500 ms, so 60 samples take about 30 s and normally end the section
            // before the 2-minute (120000 ms) call duration cap.
            if (step.indicators.size() >= 60 || call.getDuration() > TimeUnit.MINUTES.toMillis(2)) {
                // Finishing first clears the current section, so the ENDED event caused by the
                // hangup is ignored instead of aborting the call section.
                finishStep(step);
                advance();
                call.hangup();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AuditService.this.pollCallQuality(step);
                    }
                }, 500);
            }
        }
    }

    @Subscribe
    public void onRtccStatus(Rtcc.Status status) {
        // Only a CONNECTED status during the active network section counts; it reports success,
        // marks network done and moves on to the call.
        if (status == Rtcc.Status.CONNECTED) {
            NetworkSection step = audit.network;
            if (isStepActive(step)) {
                NetworkSection.report(getApplicationContext(), rtcc,true, step);
                finishStep(step);
                advance();
            }
        }
    }

    @Subscribe
    public void onRtccError(Rtcc.Error error) {
        NetworkSection step = audit.network;
        if (isStepActive(step)) {
            NetworkSection.report(getApplicationContext(), rtcc,false ,step);
            // A disconnect aborts the whole audit; other errors keep the failure report, finish
            // the network section and abort the call section, so advance() goes straight to the
            // summary.
            if (error == Rtcc.Error.DISCONNECTED) {
                abortStep(step);
                abortAudit();
            } else {
                finishStep(step);
                abortStep(audit.call);
                advance();
            }
        }
    }

    /**
     * Holds the service weakly so a pending timeout does not keep a destroyed service alive; it
     * aborts the call section and advances only if that section is still the active one.
     */
    public static class StepTimeoutTask implements Runnable {
        public final WeakReference<AuditService> serviceRef;
        public final CallSection step;

        public StepTimeoutTask(AuditService service, CallSection step) {
            this.serviceRef = new WeakReference<>(service);
            this.step = step;
        }

        @Override
        public void run() {
            AuditService service = serviceRef.get();
            if (service != null && service.isStepActive(step)) {
                service.abortStep(step);
                service.advance();
            }
        }
    }
}
