/*
 * A started, never bound, service that streams location fixes over the data channel.
 * onStartCommand picks the providers once and requests updates, onLocationChanged sends each fix,
 * and onDestroy removes the updates and sends the stop notice. A non-null manager marks a running
 * share, and it guards against starting twice and stopping twice.
 */
package com.lanmezo.universal.internal.location;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.remote.state.ParsedLocation;

import com.lanmezo.universal.internal.model.DataChannelAction;

/**
 * Shares this device's location with the remote party during a call: STARTED_LOCATION, then each fix as LOCATION
 * "lat:lng|time|accuracy", and STOPPED_LOCATION once stopped (CallStep stops it on STOP_LOCATION). Without the
 * location permission it answers LOCATION_DENIED, without an enabled provider LOCATION_UNAVAILABLE.
 */
public class LocationService extends Service implements LocationListener {

    private LocationManager manager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Further start commands while a share is running do nothing and send no action.
        if (manager != null) return START_NOT_STICKY;
        // Only fine location is checked; with it refused, the remote gets LOCATION_DENIED and the
        // service ends at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            DataChannelAction.LOCATION_DENIED.send();
            stopSelf();
            return START_NOT_STICKY;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS and network are each requested when enabled, so fixes from both arrive through this
        // one listener. manager is set to the same LocationManager for each provider.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                manager = locationManager;
                // Asks for fixes about every 5000 ms, with a minimum distance of 0 m, so fixes
                // keep coming even when the device does not move.
                manager.requestLocationUpdates(provider, 5000L, 0f, this);
            }
        }
        if (manager == null) {
            // Neither provider is enabled, so nothing is requested and the service stops after
            // telling the remote.
            DataChannelAction.LOCATION_UNAVAILABLE.send();
            stopSelf();
        } else {
            DataChannelAction.STARTED_LOCATION.send();
        }
        // START_NOT_STICKY: the platform does not restart the service after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Accuracy is rounded to whole metres, e.g. 12.6 becomes 13; ParsedLocation.format
        // produces the wire text.
        DataChannelAction.LOCATION.send(new ParsedLocation(location.getLatitude(), location.getLongitude(),
                location.getTime(), Math.round(location.getAccuracy())).format());
    }

    /**
     * Status and provider changes are not reported to the remote; these overrides stay empty.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Only a share that was running sends STOPPED_LOCATION; after a denied or unavailable
        // start, onDestroy sends nothing.
        if (manager != null) {
            manager.removeUpdates(this);
            manager = null;
            DataChannelAction.STOPPED_LOCATION.send();
        }
        super.onDestroy();
    }
}
