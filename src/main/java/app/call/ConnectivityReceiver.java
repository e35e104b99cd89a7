/*
 * Reports the current network to the core whenever connectivity changes. onReceive classifies the
 * active network with networkClass and turns the class into the core's network string through
 * AudioStateMapper. It reads the carrier name from TelephonyManager and sends both, even when
 * nothing changed since the last report.
 */
package app.call;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.telephony.TelephonyManager;

import app.mapping.AudioStateMapper;
import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;

/**
 * Registered while a call is active: on each connectivity change, tells the core the network type and carrier again,
 * classed as when the call became active (1 unknown, 2-5 mobile 2G-5G, 6 wifi, wimax or ethernet).
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public final Call call;

    public ConnectivityReceiver(Call call) {
        this.call = call;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String networkType = AudioStateMapper.fromNetworkType(networkClass(context));
        String carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        call.log.info("updateNetworkInfo(type:%s, carrier:%s)", networkType, carrier);
        Jni.nSetNetworkInfo(networkType, carrier);
    }

    public static int networkClass(Context context) {
        // Without the network-state permission the network cannot be read, so it is reported as
        // unknown (1).
        if (context.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) return 1;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not connected, also counts as unknown.
        if (info == null || !info.isConnected()) return 1;
        int type = info.getType();
        // Non-mobile networks of any type other than wifi, wimax or ethernet fall back to 1.
        if (type != ConnectivityManager.TYPE_MOBILE) return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX || type == ConnectivityManager.TYPE_ETHERNET ? 6 : 1;
        // Mobile networks are classed by TelephonyManager's network type code; a code not listed
        // here, such as 0, is unknown (1).
        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
            case 1: case 2: case 4: case 7: case 11: case 16:
                return 2;
            case 3: case 5: case 6: case 8: case 9: case 10: case 12: case 14: case 15: case 17:
                return 3;
            case 13: case 18: case 19:
                return 4;
            case 20:
                return 5;
            default:
                return 1;
        }
    }
}
