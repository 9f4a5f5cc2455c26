/*
 * UnionPay payment for one Product, built like the Alipay helper. getSign has TradeApi fill info,
 * including tn, before pay launches the UnionPay plugin activity with that tn. A launch error
 * becomes a client pay failure through TradeResultDispatcher, and onPaySuccess sends the product
 * id, channel and trade numbers on success.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UPPay extends BasePayment{
	Product product = null;
	Context context = null;
	UPPayInfo info = null;
	PayerInfo payer = null;
	public UPPay(Product product,PayerInfo payer,Context context){
		this.product = product;
		info = new UPPayInfo();
		// -1 means UnionPay is not offered; isAvailable relies on this.
		info.fee = product.getCurrentFee(Product.TypeUppPay);
		this.payer = payer;
		this.context = context;
	}

	@Override
	public boolean isNeedAsync() {
		return async;
	}

	@Override
	public void getSign() throws Exception {
		TradeApi.getInstance().fetchUnionPaySign(product,info);
	}

	@Override
	public void pay() {
		try{
			MoMoLog.i("tn = "+info.tn);
			// The context must be an Activity; a failed cast or launch is caught below.
			UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null, null,info.tn, "00");

		}catch (Exception e){
			MoMoLog.e(e);
			onPayFailed(e.getMessage());
		}
	}

	@Override
	public boolean isAvailable() {
		MoMoLog.d("银联金额 = "+info.fee);
		return info.fee != -1;
	}

	@Override
	public boolean isRecommand() {
		// Recommended only when the payer's recommendation is exactly "unionpay" and a fee is set.
		return !StringUtils.isEmpty(payer.getRecommend())&& payer.getRecommend().equals("unionpay") && isAvailable();
	}

	@Override
	public String getFeeStr() {
		return info.fee+"元";
	}

	@Override
	public void onPaySuccess() {
		MoMoLog.i("银联支付成功");
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_channel", MDKTradeCode.UPPay);
		if (!StringUtils.isEmpty(info.appTradeNo)) {
			data.putExtra("trade_extendnumber",info.appTradeNo );
		}
		TradeResultDispatcher.getInstance().dispatchPaySuccess(context,new PaySuccessInfo(2,data,product.pay_bind_account==2,info.tradeNo));
	}

	@Override
	public void onPayFailed(String error_msg) {
		onPayFailed(MDKTradeCode.CLIENT_PAY_FAILED, error_msg);

	}

	/**
	 * Both failure overloads end here, logging, calling startProcessing and dispatching the error
	 * message.
	 */
	public void onPayFailed(int errorCode,String error_msg){
		MoMoLog.i("银联支付失败");
		startProcessing();
		Intent data = new Intent();
		data.putExtra("trade_error_msg",error_msg);
		TradeResultDispatcher.getInstance().dispatchPayFail(errorCode, data,context);
	}

	@Override
	public String getDisplayStr() {
		return "银联支付";
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Reuses AlipayPayInfo's fee and trade-number fields and adds tn, the value passed to the
	 * UnionPay plugin.
	 */
	class UPPayInfo extends AlipayPayInfo{
		public String tn;
	}
}
