/*
 * Lets a caller learn, through onTradeDone, that a payment has finished.
 */
package com.talvetra.gamesdk.trade;

interface TradeCallback {
	/**
	 * 支付完成时回调
	 */
	void onTradeDone();


}
