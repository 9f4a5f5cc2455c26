/*
 * Alipay payment for one Product. getSign must run first so TradeApi fills payInfo with the signed
 * order. pay then runs Alipay's PayTask on a new thread and posts the raw result string to a
 * main-looper Handler. The Handler parses the status code and reports success or failure through
 * TradeResultDispatcher. The fee read in the constructor decides availability and the displayed
 * price.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

class TradeAlipayHelper extends BasePayment{
	Product product = null;
	AlipayPayInfo payInfo = null;
	Context context = null;
	Handler handler  = null;
	PayerInfo payer = null;

	public TradeAlipayHelper(Product product,PayerInfo payer,Context context){
		this.product = product;
		payInfo = new AlipayPayInfo();
		payInfo.fee = product.getCurrentFee(Product.TypeAliPay);
		this.payer = payer;
		this.context = context;
		// Bound to the main looper so result dispatch runs on the UI thread, not on the pay
		// thread.
		handler  = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
					{
						String payResult = (String) msg.obj;
						try {
							String tradeStatus = "resultStatus={";
							// With a result like "resultStatus={9000};memo=...", start is the
							// index of "resultStatus=" plus 14, the length of "resultStatus={",
							// and end is the index of "};memo=", giving "9000". If a marker is
							// absent, substring can throw, and the catch reports that as a
							// failure.
							int statusStart = payResult.indexOf("resultStatus=");
							statusStart += tradeStatus.length();
							int statusEnd = payResult.indexOf("};memo=");
							tradeStatus = payResult.substring(statusStart, statusEnd);
							// Both 9000 and 8000 count as success; any other code is a failure
							// that includes the code in its message.
							if ("9000".equals(tradeStatus)) {
								onPaySuccess();
							}else if ("8000".equals(tradeStatus)) {
								onPaySuccess();
							}else{
								onPayFailed("支付宝返回支付失败 tradeStatus = "+tradeStatus);
							}
						} catch (Exception e) {
							onPayFailed(e.getMessage());
						}
					}
						break;
				}
			}
		};
	}
	
	@Override
	public void getSign() throws Exception {
		TradeApi.getInstance().fetchAlipaySign(product,payInfo);
	}
	
	@Override
	public void pay() {
		MoMoLog.i("支付宝支付===========");
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// The context must be an Activity or this cast throws on the pay thread. pay
				// blocks, which is why it runs off the main thread.
				PayTask alipay = new PayTask((Activity)context);
				String result = alipay.pay(payInfo.signUrl,true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread  payThread = new Thread(payRunnable);
		payThread.start();
	}


	@Override
	public boolean isAvailable() {
		MoMoLog.d("支付宝金额="+payInfo.fee);
		// -1 from getCurrentFee means Alipay is not offered for this product.
		return payInfo.fee!=-1;
	}

	@Override
	public boolean isRecommand() {
		// Recommended only when the payer's recommendation is exactly "alipay" and the channel is
		// available.
		return !StringUtils.isEmpty(payer.getRecommend())&& payer.getRecommend().equals("alipay") && isAvailable();
	}

	@Override
	public String getFeeStr() {
		return payInfo.fee+"元";
	}

	@Override
	public String getDisplayStr() {
		return "支付宝快捷";
	}

	@Override
	public void onPaySuccess() {
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_channel", MDKTradeCode.AliPay);
		// The app trade number is attached only when non-empty.
		if (!StringUtils.isEmpty(payInfo.appTradeNo)) {
			data.putExtra("trade_extendnumber",payInfo.appTradeNo );
		}
		TradeResultDispatcher.getInstance().dispatchPaySuccess(context,new PaySuccessInfo(2,data,product.pay_bind_account==2,payInfo.tradeNo));
	}

	@Override
	public void onPayFailed(String error_msg) {
		notifyPayFailed(MDKTradeCode.CLIENT_PAY_FAILED, error_msg);
	}

	/**
	 * Every failure path goes through here with CLIENT_PAY_FAILED as the code unless a caller
	 * passes another one.
	 */
	public void notifyPayFailed(int errorCode,String error_msg){
		startProcessing();
		Intent data = new Intent();
		data.putExtra("trade_error_msg",error_msg);
		TradeResultDispatcher.getInstance().dispatchPayFail(errorCode, data,context);
	}

}
