/*
 * Holds one audit's measurements as public fields for JSON, grouped into hardware, camera, network
 * and call. Each group, and most values, are paired with a Status. Request wraps a report under
 * data for sending, and Result reads back a url under data.
 */
package com.lanmezo.universal.quality;

import android.net.ConnectivityManager;

import java.util.List;

/**
 * The quality report of one audit as the backend takes it (POST v1.7/serviceQualities): every
 * measured value with its status.
 */
public class QualityOfService {
    public Status status;

    public Status hardwareStatus;
    public int hardwareCpuCoreSpeedKHz;
    public Status hardwareCpuCoreSpeedKHzStatus;
    public int hardwareCpuCoreCount;
    public Status hardwareCpuCoreCountStatus;
    public long hardwareTotalRam;
    public Status hardwareTotalRamStatus;
    public int hardwareBatteryLevel;
    public Status hardwareBatteryLevelStatus;

    public Status cameraStatus;
    public boolean cameraFlashlight;
    public boolean cameraAutofocus;
    public double cameraZoom;
    public boolean cameraUsb;

    public Status networkStatus;
    public NetworkType networkType;
    public Status networkTypeStatus;
    public String networkPlatform;
    public long networkLatency;
    public Status networkLatencyStatus;

    public Status callStatus;
    public double callUplink;
    public Status callUplinkStatus;
    public double callDownlink;
    public Status callDownlinkStatus;

    public List<Object> nqi;
    public List<Object> fps;

    public enum Status {
        SUCCESS,
        WARNING,
        FAILURE,
    }

    public enum NetworkType {
        UNKNOWN,
        WIFI,
        CELLULAR,
        ETHERNET;

        /** The kind of a ConnectivityManager network type. */
        public static NetworkType of(int type) {
            // Only the WIFI, MOBILE and ETHERNET constants map to a kind; any other value gives
            // UNKNOWN.
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                // TYPE_MOBILE is reported as CELLULAR.
                case ConnectivityManager.TYPE_MOBILE:
                    return CELLULAR;
                case ConnectivityManager.TYPE_ETHERNET:
                    return ETHERNET;
                default:
                    return UNKNOWN;
            }
        }
    }

    /** The request body: {"data": report}. */
    public static class Request {
        public final QualityOfService data;

        public Request(QualityOfService data) {
            this.data = data;
        }
    }

    /** The answer: {"data": {"url": where the report can be seen}}. */
    public static class Result {
        public Data data;

        public static class Data {
            public String url;
        }
    }
}
