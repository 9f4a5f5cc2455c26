/*
 * Launches a target screen chosen from the current user type and game-SDK support. launch runs
 * only when dispatch sees an empty url; a request with a url reaches the inherited open, which
 * just clears nextHandler.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKError;

/**
 * Handles type "1002". The next handler in the chain is BindAuthEntry.
 */
class MomobaHandler extends FlyUrlHandler {

    private Context context;

    public MomobaHandler(Context context) {
        super(context);
        this.context = context;
        nextHandler = new BindAuthEntry(context);
    }

    @Override
    public String getType() {
        return "1002";
    }

    @Override
    public void launch() {
        // super.launch detaches the successor first, then the screen opens.
        super.launch();
        launchTarget();
    }

    private void launchTarget() {
        // Quick-login users get the tips screen built with true, started for a result with
        // Configs.REQUEST_TIPSACTIVITY; with a non-Activity context nothing starts.
        if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
            Intent it = new MDKLaunch().getTipsActivity(context, true);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(it, Configs.REQUEST_TIPSACTIVITY);
            }
        } else if (MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
            try {
                // This may throw MDKException; a guest-user error is shown as a short toast with
                // its message, and any other code is only printed.
                Intent it = new MDKLaunch().getMomobaActivityIntent(context);
                context.startActivity(it);
            } catch (MDKException e) {
                if (e.getErrorCode() == MDKError.CLIENT_GUEST_USER) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
                e.printStackTrace();
            }
        } else {
            MoMoLog.i("不支持=======");
            // Without game-SDK support, the tips screen built with false opens instead.
            Intent it = new MDKLaunch().getTipsActivity(context, false);
            context.startActivity(it);
        }
    }
}
