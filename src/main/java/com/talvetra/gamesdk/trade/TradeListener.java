/*
 * Two-method callback: a success path with the built intent and a failure path with the exception
 * that stopped it.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;

/**
 * Result of building a quick-pay intent: the intent to start, or why it could not be built.
 */
public interface TradeListener {

    void onIntentReady(Intent intent);

    void onError(Exception e);
}
