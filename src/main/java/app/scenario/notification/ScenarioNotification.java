/*
 * Builds the scenario service's foreground notification and keeps it current. The constructor
 * creates one builder and one stop action. refreshNotification then rewrites the icons, title,
 * text, traffic line, tap intent, progress bar and action from the current step and call state,
 * and reposts the notification through startForeground with id 1. The same refresh also starts a
 * five-second repeating timer, or cancels it. The timer's TrafficTimerTask calls
 * refreshNotification again, so traffic figures keep updating while traffic display is enabled and
 * a call exists. largeIcon, idleIntent and activeIntent are read on every refresh.
 */
package app.scenario.notification;

import app.universal.Universal;
import app.call.step.CallStep;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.scenario.ScenarioService;
import com.lanmezo.universal.scenario.Step;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

import app.call.util.Platform;

public class ScenarioNotification {

    /**
     * A TrafficTimer whose timer and task are both null means no refresh timer is running.
     */
    public final TrafficTimer trafficTimer = new TrafficTimer();
    public final NotificationCompat.Builder builder;
    public final NotificationCompat.Action stopAction;

    public Bitmap largeIcon;
    public PendingIntent idleIntent;
    public PendingIntent activeIntent;

    public ScenarioNotification(ScenarioService service) {
        // isInCall(null) is always false, because null is not a CallStep. The action therefore
        // starts with the clear icon and the abort label, and refreshNotification adjusts it
        // later.
        int actionIcon = isInCall(null) ? R.drawable.universal_ic_call_end_red_24dp : R.drawable.universal_ic_clear_24dp;
        CharSequence actionLabel = getActionLabel(service, null);
        int requestCode = ScenarioService.REQUEST_CODE;
        Intent stopIntent = new Intent(service, ScenarioService.class);
        stopIntent.setAction(ScenarioService.ACTION_STOP);
        // Tapping the action sends ACTION_STOP to ScenarioService with the service's request code.
        PendingIntent stopPendingIntent = PendingIntent.getService(service, requestCode, stopIntent, 0);
        stopAction = new NotificationCompat.Action(actionIcon, actionLabel, stopPendingIntent);
        // The main notification for the service.
        String channelId = service.getString(R.string.universal_service_notification_channel_id);
        // The notification is ongoing and is not auto-cancelled. Because it alerts only once,
        // later refreshes update it silently, and the chronometer shows elapsed time.
        this.builder = new NotificationCompat.Builder(service, channelId)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setColor(ContextCompat.getColor(service, R.color.universal_colorNotification))
                .setUsesChronometer(true)
                .setOngoing(true)
                .setAutoCancel(false)
                .addAction(stopAction)
                .setLocalOnly(true)
                .setOnlyAlertOnce(true);
    }

    public static CharSequence getActionLabel(Context context, Step step) {
        return isInCall(step) ? context.getText(R.string.universal_notification_action_hangup) : context.getText(R.string.universal_notification_action_abort);
    }

    /**
     * Returns null unless the network-traffic setting is exactly TRUE (a null setting counts as
     * off) and the current call is ACTIVE. Otherwise it returns received bytes after a down arrow
     * and sent bytes after an up arrow, each formatted by formatBytes.
     */
    public static CharSequence getTrafficText() {
        if (!Boolean.TRUE.equals(Universal.instance.settings.networkTraffic().get())) {
            return null;
        }
        Call call = Rtcc.instance().call().call;
        if (call == null || call.status != Call.CallStatus.ACTIVE) {
            return null;
        }
        Call.TrafficUsage traffic = call.trafficUsage;
        // Before any usage sample exists, a TrafficUsage is built from the call's initial traffic,
        // so a line is still shown.
        if (traffic == null) {
            traffic = new Call.TrafficUsage(call.initialTraffic);
        }
        return String.format(
                "\u2B07%s  \u2B06%s",
                Call.TrafficUsage.formatBytes(traffic.rxBytes),
                Call.TrafficUsage.formatBytes(traffic.txBytes)
        );
    }

    /**
     * Counts as in call only when the step is a CallStep and the SDK holds a call object. The
     * call's status is not checked here.
     */
    public static boolean isInCall(Step step) {
        return step instanceof CallStep && Rtcc.instance().call().call != null;
    }

    public void refreshNotification(ScenarioService service) {
        Step step = Universal.instance.scenarios.getCurrentStep();
        NotificationCompat.Builder builder = this.builder;
        builder.setLargeIcon(largeIcon);
        int smallIcon = isInCall(step) ? R.drawable.universal_ic_voice_chat_24dp : R.drawable.universal_ic_wifi_tethering_24dp;
        builder.setSmallIcon(smallIcon);
        CharSequence contentTitle = isInCall(step) ? service.getText(R.string.universal_notification_title_active) : service.getText(R.string.universal_notification_title_connecting);
        builder.setContentTitle(contentTitle);
        CharSequence contentText = isInCall(step) ? service.getText(R.string.universal_notification_text_active) : null;
        builder.setContentText(contentText);
        // Depending on Platform.prefersSubText, the traffic line goes either into the content info
        // or into the subtext, and the other one is set to null, so it never appears twice.
        builder.setContentInfo(Platform.prefersSubText() ? null : getTrafficText());
        builder.setSubText(Platform.prefersSubText() ? getTrafficText() : null);
        builder.setContentIntent(isInCall(step) ? activeIntent : idleIntent);
        // An indeterminate progress bar is shown while connecting and removed once in call.
        builder.setProgress(0, 0, !isInCall(step));
        // mActions is the builder's own action list, so clearing it removes the actions from the
        // next build.
        ArrayList<NotificationCompat.Action> actions = builder.mActions;
        NotificationCompat.Action action = stopAction;
        // While the SDK is disconnecting, every action is removed. A later refresh re-adds
        // stopAction once the list is empty, and because it is only added when the list is empty,
        // it is never duplicated.
        if (Rtcc.instance().status() == Rtcc.Status.DISCONNECTING) {
            actions.clear();
        } else {
            // stopAction is edited in place, so the label and icon change without rebuilding the
            // action.
            action.title = getActionLabel(service, step);
            action.icon = isInCall(step) ? R.drawable.universal_ic_call_end_red_24dp : R.drawable.universal_ic_clear_24dp;
            if (actions.isEmpty()) {
                builder.addAction(action);
            }
        }
        // Calling startForeground again with the same id 1 replaces the posted notification
        // instead of adding another.
        service.startForeground(1, builder.build());

        /* Update traffic timer. */
        TrafficTimer traffic = this.trafficTimer;
        if (Boolean.TRUE.equals(Universal.instance.settings.networkTraffic().get()) && Rtcc.instance().call().call != null) {
            // Checking that both fields are null keeps repeated refreshes from starting a second
            // timer.
            if (traffic.timer == null && traffic.task == null) {
                // A weak reference keeps the timer thread from holding the service in memory. The
                // task cancels the timer once the service is gone.
                WeakReference<ScenarioService> serviceRef = new WeakReference<>(service);
                TimerTask task = new TrafficTimerTask(traffic, serviceRef);
                // The first run and each later run are five seconds (5000 ms) apart.
                long delayMs = TimeUnit.SECONDS.toMillis(5);
                Timer timer = new Timer("UniversalNotificationTimer");
                timer.scheduleAtFixedRate(task, delayMs, delayMs);
                traffic.task = task;
                traffic.timer = timer;
            }
        } else {
            /* Traffic display is disabled or no call is running. */
            traffic.cancelTimer();
        }
    }

    public static class TrafficTimer {

        public Timer timer;
        public TimerTask task;

        /**
         * Can be called repeatedly, since it only acts on non-null fields. Nulling them lets the
         * next refresh start a fresh timer.
         */
        public final void cancelTimer() {
            if (task != null) {
                task.cancel();
                task = null;
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }
}
