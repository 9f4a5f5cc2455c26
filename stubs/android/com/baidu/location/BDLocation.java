/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not Baidu's code): only the
 * members this project calls. It carries a position that LocationClient (also a stand-in) took
 * from Android's android.location.LocationManager, as that reports it (no datum conversion).
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.radius = location.getAccuracy();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }
}
