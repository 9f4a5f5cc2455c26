/*
 * Base for the payment methods: subclasses override availability, signing and pay, and the flags
 * processing, async and done steer BaseTrade, which launches a payment only when it is neither
 * processing nor done, and runs pay in a background task when async is set.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;

abstract class BasePayment implements PayResultListener {

	boolean processing = false;
	boolean async = false;
	boolean done = false;

	final void startProcessing() {
		processing = true;
	}

	final void stopProcessing() {
		processing = false;
	}

	abstract String getDisplayStr();

	/**
	 * 是否待定
	 */
	boolean isDone() {
		return done;
	}

	/**
	 * 是否正在处理
	 */
	boolean isProcessing() {
		return processing;
	}

	/**
	 * 是否需要在异步任务中发起支付
	 */
	boolean isNeedAsync() {
		return async;
	}

	public void getSign() throws Exception {}

	public void pay() {}


	public boolean isSMSPay() {
		return false;
	}

	public boolean isAvailable() {
		return false;
	}

	public String getFeeStr() {
		return null;
	}

	/**
	 * 本支付方式是否为推荐的支付方式
	 */
	public boolean isRecommand() {
		return false;
	}

	public void apiLevalPay() throws Exception{}

	/**
	 * Packs the trade number, channel and message under fixed extra keys; trade_error_msg is the
	 * key dispatchPayFail reads its message from.
	 */
	public Intent setClientBannedData(String tradeNo, String payChannel, String errorMsg){
		Intent data = new Intent();
		data.putExtra("trade_number", tradeNo);
		data.putExtra("trade_channel", payChannel);
		data.putExtra("trade_error_msg", errorMsg);
		return data;
	}

}
