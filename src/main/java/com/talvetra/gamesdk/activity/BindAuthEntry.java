/*
 * Handler entry that reports type "1003" and, after running the base launch, starts third-party
 * authorization binding through goBindAuth, only when its context is an Activity.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.api.MDKMomo;

class BindAuthEntry extends FlyUrlHandler {
    private Context context;

    public BindAuthEntry(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public String getType() {
        return "1003";
    }

    @Override
    public void launch() {

        super.launch();

        // 绑定第三方授权
        if (context instanceof Activity) {
            // goBindAuth needs an Activity, so a non-Activity context skips binding without any
            // error.
            MDKMomo.defaultMDKMomo().goBindAuth(((Activity) context));
        }
    }
}
