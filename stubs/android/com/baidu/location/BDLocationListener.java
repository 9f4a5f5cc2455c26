/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (not Baidu's code):
 * only the members this project implements. The stand-in LocationClient calls onReceiveLocation on
 * the main thread; it finds no points of interest, so it never calls onReceivePoi.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
