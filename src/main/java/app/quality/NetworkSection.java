/*
 * Captures the network side of the quality check. report() is called with the connection outcome
 * and fills the fields from the active Android network and from the realtime SDK. typeStatus and
 * latencyStatus then grade those fields, and status() keeps the worse of the two through byPhase.
 */
package app.quality;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.call.util.Logger;
import app.universal.Checks;

import com.lanmezo.universal.quality.QualityOfService;

import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;

/**
 * The connection to the realtime platform: whether the test identity connected, over which kind
 * of network, to which platform and with what latency.
 */
public class NetworkSection extends QualitySection {
    public static final Logger LOG = Logger.create("QoS", "NetworkSection");

    public boolean connected;
    public QualityOfService.NetworkType type;
    public String platform;
    /** Round trip to the platform, in ms. */
    public long latency;

    /**
     * Records the outcome of the connection. The platform and its latency are read only while
     * connected.
     */
    public static void report(Context context, Rtcc rtcc, boolean connected, NetworkSection section) {
        section.connected = connected;
        // getActiveNetworkInfo gives null when no network is active; that becomes UNKNOWN and so
        // fails typeStatus.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        section.type = info == null ? QualityOfService.NetworkType.UNKNOWN : QualityOfService.NetworkType.of(info.getType());
        // The caller's flag and the SDK's own status must both say connected, and a mismatch is
        // logged under LOG. Otherwise platform and latency keep their earlier values, which are
        // null and 0 on a fresh section.
        if (connected && Checks.checkRtccStatus(LOG, rtcc, Rtcc.Status.CONNECTED)) {
            section.platform = Jni.nGetRealtimePlatformName();
            section.latency = Jni.nGetNetworkLatency();
        }
    }

    /** Wi-Fi and Ethernet succeed, a cellular network warns. */
    public QualityReport.QualityStatus typeStatus() {
        if (type == QualityOfService.NetworkType.WIFI || type == QualityOfService.NetworkType.ETHERNET) {
            return QualityReport.QualityStatus.SUCCESS;
        } else if (type == QualityOfService.NetworkType.CELLULAR) {
            return QualityReport.QualityStatus.WARNING;
        }
        // UNKNOWN and every other type land here.
        return QualityReport.QualityStatus.FAILURE;
    }

    /** Under 150 ms succeeds, under 400 ms warns; no connection fails. */
    public QualityReport.QualityStatus latencyStatus() {
        // connected is tested first, so a default latency of 0 never passes as success when there
        // is no connection.
        if (!connected) {
            return QualityReport.QualityStatus.FAILURE;
        } else if (latency < 150) {
            return QualityReport.QualityStatus.SUCCESS;
        } else if (latency < 400) {
            return QualityReport.QualityStatus.WARNING;
        }
        return QualityReport.QualityStatus.FAILURE;
    }

    @Override
    public QualityReport.QualityStatus status() {
        return byPhase(QualityReport.worst(typeStatus(), latencyStatus()));
    }
}
