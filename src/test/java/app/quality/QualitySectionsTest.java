/*
 * Takes each section of a quality report from unset to measured and checks its status after every
 * change, then checks the summary across all sections. A section reports UNDEFINED until its phase
 * is DONE. The summary takes the worst section and treats an aborted one as a failure.
 */
package app.quality;

import static org.junit.Assert.assertEquals;

import app.quality.QualityReport.Phase;
import app.quality.QualityReport.QualityStatus;

import com.lanmezo.universal.quality.QualityOfService;

import net.midanex.sdk.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The audit's rules: each section's status from its measurements, the summary as the worst. */
@RunWith(RobolectricTestRunner.class)
public class QualitySectionsTest {

    @Test
    public void sectionStatusesComeFromTheirMeasurements() {
        QualityReport audit = new QualityReport();
        HardwareSection hardware = audit.hardware;
        hardware.cpuCoreCount = 8;
        hardware.cpuCoreSpeedKHz = 2000000;
        // 3072 shifted left by 20 is 3072 MiB in bytes, so 3 GiB of RAM; the CPU speed above is
        // 2,000,000 kHz, so 2 GHz.
        hardware.totalRam = 3072L << 20;
        hardware.batteryLevel = 30;
        assertEquals(QualityStatus.UNDEFINED, hardware.status());
        hardware.phase = Phase.DONE;
        assertEquals(QualityStatus.SUCCESS, hardware.cpuStatus());
        assertEquals(QualityStatus.SUCCESS, hardware.ramStatus());
        // CPU and RAM both pass, yet the section is a WARNING, so its status is not just the worse
        // of those two.
        assertEquals(QualityStatus.WARNING, hardware.status());
        hardware.cpuCoreSpeedKHz = 800000;
        // At 800,000 kHz (800 MHz) the CPU fails, and the whole section fails with it.
        assertEquals(QualityStatus.FAILURE, hardware.status());

        CameraSection camera = audit.camera;
        camera.phase = Phase.DONE;
        // With phase DONE and nothing else set, the camera fails; once it is marked present it
        // rises only to a warning.
        assertEquals(QualityStatus.FAILURE, camera.status());
        camera.present = true;
        assertEquals(QualityStatus.WARNING, camera.status());

        NetworkSection network = audit.network;
        network.phase = Phase.DONE;
        network.type = QualityOfService.NetworkType.WIFI;
        network.latency = 20;
        // A WiFi link with latency 20 still fails while not connected; once connected it passes,
        // and switching to cellular lowers it to a warning.
        assertEquals(QualityStatus.FAILURE, network.status());
        network.connected = true;
        assertEquals(QualityStatus.SUCCESS, network.status());
        network.type = QualityOfService.NetworkType.CELLULAR;
        assertEquals(QualityStatus.WARNING, network.status());

        CallSection call = audit.call;
        for (int q : new int[]{8, 8, 5, 7}) call.indicators.add(Call.QualityIndicator.create(q, 9));
        call.phase = Phase.DONE;
        // From the indicator values 8, 8, 5 and 7 the local side is a warning and the remote side
        // passes; the section takes the worse of the two.
        assertEquals(QualityStatus.WARNING, call.localStatus());
        assertEquals(QualityStatus.SUCCESS, call.remoteStatus());
        assertEquals(QualityStatus.WARNING, call.status());

        // the summary is the worst section; an aborted one fails
        assertEquals(QualityStatus.FAILURE, audit.summary.overallStatus());
        // A CPU speed of -1 lowers hardware from failure to a warning. That leaves camera, network
        // and call, all warnings, as the worst sections.
        hardware.cpuCoreSpeedKHz = -1;
        assertEquals(QualityStatus.WARNING, audit.summary.overallStatus());
        call.phase = Phase.ABORTED;
        assertEquals(QualityStatus.FAILURE, audit.summary.overallStatus());
        // The report's own status stays UNDEFINED, so the overall verdict must be read from its
        // summary.
        assertEquals(QualityStatus.UNDEFINED, audit.status());
    }
}
