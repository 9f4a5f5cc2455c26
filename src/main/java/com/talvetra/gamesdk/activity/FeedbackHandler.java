/*
 * Opens the feedback screen for dispatch type "2" and passes any other type on to MsgCenterEntry;
 * a type-2 request with a URL reaches the inherited open, which only clears nextHandler.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.api.MDKOperate;

class FeedbackHandler extends FlyUrlHandler {

    private Context context;

    public FeedbackHandler(Context context) {
        super(context);
        this.context = context;
        nextHandler = new MsgCenterEntry(this.context);
    }

    @Override
    public String getType() {
        return "2";
    }

    @Override
    public void launch() {
        Intent it = new MDKOperate().getFeedbackActivityIntent(context);
        context.startActivity(it);
        // Called after the screen starts, so the successor is detached only once the feedback
        // screen has been launched.
        super.launch();
    }
}
