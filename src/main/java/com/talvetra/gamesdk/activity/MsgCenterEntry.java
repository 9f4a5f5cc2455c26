/*
 * Handler entry of type "3" that clears the floating view's message red dot, opens the web message
 * center and then runs the base launch. The constructor chains TradeRecordEntry next.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.content.Intent;

class MsgCenterEntry extends FlyUrlHandler {
    private Context context;

    public MsgCenterEntry(Context context) {
        super(context);
        this.context = context;
        this.nextHandler = new TradeRecordEntry(context);

    }

    @Override
    public String getType() {
        return "3";
    }

    @Override
    public void launch() {

        // The floating view can be absent, so the red dot is cleared only when getFlowView returns
        // a view.
        if (getFlowView() != null) {
            getFlowView().hideMsgCenterRedPoint();
        }

        context.startActivity(new Intent(context, MDKWebMsgCenterActivity.class));
        super.launch();
    }

}
