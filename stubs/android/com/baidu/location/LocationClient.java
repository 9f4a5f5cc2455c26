/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not Baidu's code): only
 * the members this project calls. It hands on to Android's android.location.LocationManager (which
 * Robolectric serves): start() asks the network provider (and GPS with setOpenGps(true)) for
 * updates, delivers their last known position at once, then each new fix, always on the main thread.
 * With a scan span below 1000 ms it stops asking after the first fix, as Baidu's client does.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started = false;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable lastKnown = new Runnable() {
        @Override
        public void run() {
            for (String provider : providers()) {
                Location location = locationManager.getLastKnownLocation(provider);
                // When no provider has a last known fix, nothing is delivered. Baidu's client
                // calls back even then, with an error code in the location's type.
                if (location != null) {
                    deliver(location);
                    return;
                }
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates, Looper.getMainLooper());
        }
        mainHandler.post(lastKnown);
    }

    public void stop() {
        started = false;
        stopUpdates();
    }

    /** The providers the option allows that this device has, the preferred one first. */
    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        List<String> present = locationManager.getAllProviders();
        if (present.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (option.openGps && present.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(option.priority == 1 ? 0 : providers.size(), LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        if (option.scanSpan < 1000) {
            stopUpdates();
        }
        BDLocation bdLocation = new BDLocation(location);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private void stopUpdates() {
        mainHandler.removeCallbacks(lastKnown);
        locationManager.removeUpdates(updates);
    }
}
