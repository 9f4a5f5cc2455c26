/*
 * Declares the three payment outcome callbacks the game implements; each is handed a Context, and
 * only the success and failure calls carry a code.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;

/**
 * The game's payment result. Exactly one method is called per payment, on the main thread.
 * doSuccess gets the result data (extras such as "trade_extendnumber" and "trade_channel");
 * doFail gets an MDKTradeCode and the message to show, which may be null.
 */
public interface TradeIntentCallBack {

    void doSuccess(int successCode, Intent data, Context context);

    void doFail(int errorCode, String errorMsg, Context context);

    void doCancel(Context context);
}
