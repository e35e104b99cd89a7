/*
 * Foreground service that follows the scenario's current step. Each start command looks up the
 * running scenario, links itself into it and refreshes the notification. It then cancels the step,
 * shows it or hands itself to it, depending on the intent's action. With no active scenario or
 * current step it stops at once; the scenario stops it when it ends, and onDestroy unlinks it.
 */
package com.lanmezo.universal.scenario;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lanmezo.corporate.R;

import app.scenario.notification.ScenarioNotification;
import app.universal.Universal;

/**
 * The foreground service of the running scenario: it shows the {@link ScenarioNotification} and hands itself to the
 * current step. Its notification's stop action cancels the current step, a tap on it shows the step again.
 */
public class ScenarioService extends Service {

    public static final int REQUEST_CODE = 0x5C;
    public static final String ACTION_STOP = "ScenarioService.STOP";
    public static final String ACTION_SHOW = "ScenarioService.SHOW";

    public ScenarioNotification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O; earlier versions post the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.universal_service_notification_channel_id),
                    getString(R.string.universal_service_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        notification = new ScenarioNotification(this);
        Intent show = new Intent(this, ScenarioService.class).setAction(ACTION_SHOW);
        notification.idleIntent = PendingIntent.getService(this, REQUEST_CODE + 1, show, PendingIntent.FLAG_UPDATE_CURRENT);
        // The idle and active states share the one show intent, so a tap always brings the current
        // step forward.
        notification.activeIntent = notification.idleIntent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Scenario scenario = Universal.instance.scenarios.scenario;
        Step step = scenario == null ? null : scenario.currentStep();
        // Any start with no active scenario or no current step stops the service; START_NOT_STICKY
        // keeps the system from restarting it later.
        if (scenario == null || scenario.status != Scenario.Status.ACTIVE || step == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Linked before the action runs, so Scenario.setStatus(ENDED) and Step.update() can reach
        // this service.
        scenario.service = this;
        notification.refreshNotification(this);
        String action = intent == null ? null : intent.getAction();
        // A null intent, or one with no action such as the one Step.ready() sends, is a plain
        // start and only reaches an ACTIVE step with Callbacks.
        if (ACTION_STOP.equals(action)) {
            step.cancel();
        } else if (ACTION_SHOW.equals(action)) {
            step.show();
        } else if (step instanceof Step.Callbacks && step.status == Step.Status.ACTIVE) {
            ((Step.Callbacks) step).onServiceReady(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        notification.trafficTimer.cancelTimer();
        Scenario scenario = Universal.instance.scenarios.scenario;
        // Cleared only if it still points here, so a newer instance linked in the meantime is
        // kept.
        if (scenario != null && scenario.service == this) {
            scenario.service = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
