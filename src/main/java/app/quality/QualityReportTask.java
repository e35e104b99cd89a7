/*
 * Sends the audit's results to the quality service. After a 200 ms pause, it copies each measured
 * value and status from the service's audit sections into a QualityOfService record. It then picks
 * an API key for the configured environment and enqueues the request. Completion goes to an
 * AuditFinishCallback for the summary step, either through the response callback or directly when
 * no key applies. All values are read from service.audit, not from the summary the task holds.
 */
package app.quality;

import android.os.SystemClock;

import app.universal.Universal;
import app.core.universal.api.ApiFactory;
import app.core.universal.api.ApiKey;

import com.lanmezo.extras.qos.AuditService;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.quality.QualityOfService;

import java.util.ArrayList;
import java.util.Objects;

public final class QualityReportTask implements Runnable {
    public final AuditService service;
    public final SummarySection summary;
    public QualityReportTask(AuditService service, SummarySection summary) {
        this.service = service;
        this.summary = summary;
    }

    @Override
    public final void run() {
        final AuditService service = this.service;
        final SummarySection summary = this.summary;
        // A missing service fails here, before the pause.
        Objects.requireNonNull(service);
        SystemClock.sleep(200);
        final QualityOfService info = new QualityOfService();
        // Each section status is converted with toQualityStatus before it is stored in the record.
        info.status = AuditService.toQualityStatus(service.audit.summary.overallStatus());
        info.hardwareStatus = AuditService.toQualityStatus(service.audit.hardware.status());
        info.hardwareCpuCoreSpeedKHz = service.audit.hardware.cpuCoreSpeedKHz;
        info.hardwareCpuCoreSpeedKHzStatus = AuditService.toQualityStatus(service.audit.hardware.cpuStatus());
        info.hardwareCpuCoreCount = service.audit.hardware.cpuCoreCount;
        // Core count and core speed both take their status from cpuStatus(), so they report the
        // same CPU status.
        info.hardwareCpuCoreCountStatus = AuditService.toQualityStatus(service.audit.hardware.cpuStatus());
        info.hardwareTotalRam = service.audit.hardware.totalRam;
        info.hardwareTotalRamStatus = AuditService.toQualityStatus(service.audit.hardware.ramStatus());
        info.hardwareBatteryLevel = service.audit.hardware.batteryLevel;
        info.hardwareBatteryLevelStatus = AuditService.toQualityStatus(service.audit.hardware.batteryStatus());
        info.cameraStatus = AuditService.toQualityStatus(service.audit.camera.status());
        info.cameraFlashlight = service.audit.camera.flashlight;
        info.cameraAutofocus = service.audit.camera.autofocus;
        info.cameraZoom = service.audit.camera.zoom;
        info.cameraUsb = service.audit.camera.usb;
        info.networkStatus = AuditService.toQualityStatus(service.audit.network.status());
        // A network section with no detected type is sent as UNKNOWN instead of null.
        info.networkType = service.audit.network.type == null ? QualityOfService.NetworkType.UNKNOWN : service.audit.network.type;
        info.networkTypeStatus = AuditService.toQualityStatus(service.audit.network.typeStatus());
        info.networkPlatform = service.audit.network.platform;
        info.networkLatency = service.audit.network.latency;
        info.networkLatencyStatus = AuditService.toQualityStatus(service.audit.network.latencyStatus());
        info.callStatus = AuditService.toQualityStatus(service.audit.call.status());
        // Uplink and downlink are the mean-minus-deviation scores of the local and remote
        // indicators.
        info.callUplink = service.audit.call.localScore();
        info.callUplinkStatus = AuditService.toQualityStatus(service.audit.call.localStatus());
        info.callDownlink = service.audit.call.remoteScore();
        info.callDownlinkStatus = AuditService.toQualityStatus(service.audit.call.remoteStatus());
        // Both series are sent as empty lists.
        info.nqi = new ArrayList<>();
        info.fps = new ArrayList<>();
        // Built before the switch, so the default branch can complete it directly and the request
        // path can hand it to the response callback.
        final QualityListener callback = new AuditFinishCallback(service, summary);
        final Environment env = Universal.instance.settings.defaultEnvironment().get();
        final ApiKey key;
        final Environment apiEnvironment;
        // When no default environment is set, PROD is used to choose the key.
        switch (env == null ? Environment.PROD : env) {
            case EDGE:
                key = new ApiKey("YOUR_EDGE_API_KEY");
                apiEnvironment = env;
                break;
            case STAGING:
                key = new ApiKey("YOUR_STAGING_API_KEY");
                apiEnvironment = env;
                break;
            case PROD:
                key = new ApiKey("YOUR_PROD_API_KEY");
                apiEnvironment = env;
                break;
            case PPR:
                key = new ApiKey("YOUR_PPR_API_KEY");
                apiEnvironment = env;
                break;
            case QUALIF:
                key = new ApiKey("YOUR_QUALIF_API_KEY");
                apiEnvironment = env;
                break;
            // Every environment has its key above; one without would send no request and complete at once.
            default:
                callback.onComplete();
                return;
        }
        // The request is enqueued rather than executed, so run returns before the response
        // arrives.
        ApiFactory.create(QualityApi.class, apiEnvironment)
                .fetchServiceQualities(key, new QualityOfService.Request(info))
                .enqueue(new QualityResponseCallback(callback));
    }
}
