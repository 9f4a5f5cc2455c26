/*
 * Reacts to the SDK's update-check broadcasts. It builds the action prefix from SDKKit's package
 * name, not the receiving context's. A "no update" result shows a short "already the latest
 * version" toast. The HTTPFINISH action is matched but nothing is done for it.
 */
package com.garrilix.chinarailway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKKit;

public class MomoCheckUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(SDKKit.defaultkit().getPackageName()+"."+
                "com.talvetra.com.DONTUPDATE")) { //返回相同版本
            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();

        } else if(action.equals(SDKKit.defaultkit().getPackageName()+"."+
                "com.talvetra.com.HTTPFINISH")) {

        }



    }
}
