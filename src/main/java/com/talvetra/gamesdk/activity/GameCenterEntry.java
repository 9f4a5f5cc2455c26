/*
 * Handler entry of type "1001" that opens the game center through an implicit action intent and
 * then runs the base launch. Its constructor chains a MomobaHandler as the next handler.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.content.Intent;

class GameCenterEntry extends FlyUrlHandler {
    private Context context;

    public GameCenterEntry(Context context) {
        super(context);
        this.context = context;
        this.nextHandler = new MomobaHandler(context);
    }

    @Override
    public String getType() {
        return "1001";
    }

    @Override
    public void launch() {
        openGameCenter();
        super.launch();
    }

    /**
     * 打开游戏中心
     */
    private void openGameCenter() {
        String module = "bigr";
        String url = "https://game.vendor.example/center/fly/bigr";
        // Implicit intent: some activity must resolve this action, or startActivity throws. The
        // params extra comes from the inherited encodeParams applied to the fixed url and module.
        Intent in = new Intent("com.talvetra.momo.action.GAMECENTER");
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.putExtra("key_params_string", encodeParams(url, module));
        in.putExtra("key_source", "isFromGameSdk");
        context.startActivity(in);
    }
}
