package app.quality;

import app.universal.Checks;

import com.lanmezo.extras.qos.AuditService;

import app.call.CallEvents;
import app.call.util.Logger;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;

/**
 * Starts a mirroring conference-host call for the call step when the SDK is connected and ready.
 * It then schedules a step timeout.
 */
public class CallMirroringTask implements Runnable {
    public final AuditService service;
    public final CallSection section;

    public CallMirroringTask(AuditService service, CallSection section) {
        this.service = service;
        this.section = section;
    }

    @Override
    public void run() {
        AuditService service = this.service;
        CallSection section = this.section;
        Call.CallOptions options = AuditService.callOptions;
        if (service.isStepActive(section)) {
            CallEvents events = service.rtcc.call();
            Call.CallOptions options2 = AuditService.callOptions;
            CallEvents this_ = events;
            Objects.requireNonNull(this_);
            Logger logger = CallEvents.logger;
            logger.debug("mirroring(parameters=%s)", options2);
            // Null call options throw before any call is created.
            if (options2 == null) {
                throw Checks.illegalArgument("[parameters] must not be null");
            }
            // If there is no user, or the SDK is not connected or ready, no call is created. The
            // timeout task is still posted.
            if (this_.rtcc.user() != null && Checks.checkRtccStatus(logger, this_.rtcc, Rtcc.Status.CONNECTED) && Checks.isReady(logger, this_.rtcc)) {
                this_.call = new Call(this_.rtcc, this_, Call.CallExecutor.DEFAULT, "mirroring", Call.CallType.CONFERENCE_HOST, options2);
                Jni.nCreateCallMirroring();
            }
            AuditService owner = this.service;
            // The step timeout fires 60000 ms after the mirroring attempt.
            owner.handler.postDelayed(new AuditService.StepTimeoutTask(owner, section), TimeUnit.SECONDS.toMillis((long) 60));
        }
    }
}
