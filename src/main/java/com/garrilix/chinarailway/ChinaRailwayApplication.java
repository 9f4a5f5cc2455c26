/*
 * Sets up the SDK crash reporter once per process, before any activity runs, passing the
 * application context.
 */
package com.garrilix.chinarailway;

import android.app.Application;

import com.talvetra.gamesdk.crash.MomoCrashReport;

public class ChinaRailwayApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MomoCrashReport.getInstance().initCrashReport(this.getApplicationContext());
    }
}
