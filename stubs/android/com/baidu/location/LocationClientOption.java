/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not Baidu's code):
 * only the members this project calls, read by the stand-in LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps = false;
    int priority = 2;
    int scanSpan = 0;

    /** Whether the GPS provider may be used besides the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Accepted and ignored: the stand-in hands on Android's coordinates as they are. */
    public void setCoorType(String coorType) {
    }

    /** 1: GPS position first; 2: network position first. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Minimum time between fixes in ms; below 1000 the client locates once after start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Accepted and ignored: the stand-in keeps no fix cache of its own. */
    public void disableCache(boolean disable) {
    }
}
