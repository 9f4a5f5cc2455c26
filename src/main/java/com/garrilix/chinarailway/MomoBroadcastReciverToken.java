/*
 * Turns SDK account broadcasts into user-visible feedback. Action names are built by prefixing the
 * app's package name and a dot. Token-expiry and logout broadcasts both open the exit dialog
 * through JniMomo.OpenMsgBox with code -2, which exits only if the login flag is set. A
 * bind-success broadcast shows a short toast, and any other action is ignored.
 */
package com.garrilix.chinarailway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MomoBroadcastReciverToken extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(context.getPackageName()+"."+
                "com.talvetra.com.TOKEN")) {

            JniMomo.OpenMsgBox("TOKEN 过期，请重新登录。",CrMainHandler.MH_MSG_WHAT_DLG_2);

        } else if (intent.getAction().equals(context.getPackageName()+"."+
                "com.talvetra.com.LOGOUT")) {
            JniMomo.OpenMsgBox("账号已经注销，请重新登录。",CrMainHandler.MH_MSG_WHAT_DLG_2);
        }else if(intent.getAction().equals(context.getPackageName()+"."+
                "com.talvetra.com.bind.SUCCESS")){
            Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
        }

       
    }
}
