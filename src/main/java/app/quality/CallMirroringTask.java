/*
 * Starts the call step of an audit when that step is still active. It opens a conference-host call
 * named "mirroring" with the service's shared call options and asks the native layer to create the
 * mirroring. The call is created only when a user is present and the Rtcc instance is both
 * connected and ready. The step timeout task is posted either way, 60 seconds later.
 */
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
        if (service.isStepActive(section)) {
            CallEvents events = service.rtcc.call();
            Call.CallOptions options = AuditService.callOptions;
            Objects.requireNonNull(events);
            Logger logger = CallEvents.logger;
            logger.debug("mirroring(parameters=%s)", options);
            if (options == null) {
                // Missing shared call options raise an exception instead of producing a call
                // without parameters.
                throw Checks.illegalArgument("[parameters] must not be null");
            }
            if (events.rtcc.user() != null && Checks.checkRtccStatus(logger, events.rtcc, Rtcc.Status.CONNECTED) && Checks.isReady(logger, events.rtcc)) {
                events.call = new Call(events.rtcc, events, Call.CallExecutor.DEFAULT, "mirroring", Call.CallType.CONFERENCE_HOST, options);
                Jni.nCreateCallMirroring();
            }
            // TimeUnit turns 60 seconds into the 60000 ms delay the handler expects.
            service.handler.postDelayed(new AuditService.StepTimeoutTask(service, section), TimeUnit.SECONDS.toMillis(60));
        }
    }
}
