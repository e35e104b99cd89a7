package com.lanmezo.universal.internal.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import app.call.Identity;
import app.universal.JsonHelper;

import com.squareup.moshi.Json;

/**
 * Watches the device during a call step (battery, network, signal; the call step registers the receivers and the
 * listener) and tells the remote party its status in band (STATUS, as JSON) on each change and when asked.
 */
public class DeviceMonitoring {

    public static final class Battery {
        public static final IntentFilter FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    public static final class Network {
        @SuppressWarnings("deprecation")
        public static final IntentFilter FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /** What STATUS carries. */
    public static class Status {
        /** Percent, null when unknown. */
        @Json(name = "battery")
        public Integer battery;
        @Json(name = "charging")
        public boolean charging;
        /** "wifi", "mobile", another type's name, or "none". */
        @Json(name = "network")
        public String network;
        /** 0 (none) to 4 (great), null when unknown. */
        @Json(name = "signal")
        public Integer signal;
    }

    public final Context context;
    public final Identity user;
    public final Status status = new Status();
    public boolean registered;

    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readBattery(intent);
            report();
        }
    };

    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            collect();
            report();
        }
    };

    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            status.signal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? signalStrength.getLevel() : null;
            report();
        }
    };

    public DeviceMonitoring(Context context, Identity user) {
        this.context = context.getApplicationContext();
        this.user = user;
    }

    /** Reads the battery and network state now. */
    @SuppressWarnings("deprecation")
    public void collect() {
        readBattery(context.registerReceiver(null, Battery.FILTER));
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        status.network = info == null || !info.isConnected() ? "none" : info.getTypeName().toLowerCase();
    }

    private void readBattery(Intent intent) {
        if (intent == null) return;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        status.battery = level < 0 || scale <= 0 ? null : level * 100 / scale;
        status.charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** Tells the remote party the status (nothing goes out without an active call). */
    public void report() {
        sendStatus(this);
    }

    public static void sendStatus(DeviceMonitoring monitoring) {
        if (monitoring == null) return;
        DataChannelAction.STATUS.send(JsonHelper.toJson(Status.class, monitoring.status));
    }

    /** Stops watching; does nothing when not registered. */
    public static void unregister(DeviceMonitoring monitoring) {
        if (monitoring == null || !monitoring.registered) return;
        monitoring.registered = false;
        monitoring.context.unregisterReceiver(monitoring.batteryReceiver);
        monitoring.context.unregisterReceiver(monitoring.networkReceiver);
        ((android.telephony.TelephonyManager) monitoring.context.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(monitoring.phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
