package com.garrilix.chinarailway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TrainBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reschedules the pending local push, whose alarm the reboot lost, for whatever intent
        // arrives; the action is not checked.
        TrainLocalPushAlarmReceiver.nextLocalPush(context, 0);
    }
}
