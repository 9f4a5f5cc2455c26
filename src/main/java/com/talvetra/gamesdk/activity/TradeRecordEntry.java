/*
 * Handler entry of type "4" that opens the trade record screen and then runs the base launch.
 * Because its constructor chains GameCenterEntry, building one also builds that entry and its
 * MomobaHandler.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.content.Intent;

class TradeRecordEntry extends FlyUrlHandler {
    private Context context;

    public TradeRecordEntry(Context context) {
        super(context);
        this.context = context;
        this.nextHandler = new GameCenterEntry(context);
    }

    @Override
    public String getType() {
        return "4";
    }

    @Override
    public void launch() {
        context.startActivity(new Intent(context, MDKTradeRecordActivity.class));
        super.launch();
    }

}
