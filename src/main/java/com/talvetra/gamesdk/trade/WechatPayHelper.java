/*
 * Implements one payment method that sends a signed prepay order to a separate plugin package for
 * payment. The constructor puts the product's fee for this channel into a new order. getSign
 * passes that same order object to TradeApi.fetchWechatSign, and pay then reads prepayId, paySign,
 * timestamp and nonceStr from it, so getSign runs before pay. The result comes back through
 * WechatQuickPayPresenter.handlePayResult, which calls onPaySuccess or onPayFailed here.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;

class WechatPayHelper extends BasePayment {

	Product product = null;
	Context context = null;
	WechatPrepayOrder order = null;
	PayerInfo payer = null;

	public WechatPayHelper(Product product, PayerInfo payerInfo, Context context) {
		this.product = product;
		this.order = new WechatPrepayOrder();
		// A fee of -1.0 makes isAvailable return false, so this method is not offered.
		this.order.fee = product.getCurrentFee(Product.TypeWechatPay);
		this.payer = payerInfo;
		this.context = context;
	}

	@Override
	public boolean isNeedAsync() {
		return async;
	}
	
	@Override
	public void getSign() throws Exception {
		TradeApi.getInstance().fetchWechatSign(product, order);
	}

	@Override
	public void pay() {
		// The context must be an Activity or the cast below throws; request code 155 is the one
		// handlePayResult matches.
		Intent intent = new Intent("com.talvetra.gamesdk.wechat.pay.action.PAY");
		intent.setPackage("com.talvetra.gamesdk.wechat.pay");
		intent.putExtra("prepay_id", order.prepayId);
		intent.putExtra("sign", order.paySign);
		intent.putExtra("timestamp", order.timestamp);
		intent.putExtra("nonce_str", order.nonceStr);
		((Activity) context).startActivityForResult(intent,
				155);
	}

	@Override
	public boolean isAvailable() {
		MoMoLog.d("微信金额 = " + order.fee);
		// Both a usable fee and the package com.tencent.mm being installed are required.
		return order.fee != -1.0 && PackageUtils.isPkgInstalled(context, "com.tencent.mm");
	}

	@Override
	public boolean isRecommand() {
		return (!StringUtils.isEmpty(payer.getRecommend())
				&& payer.getRecommend().equals("wechat") && isAvailable());
	}

	@Override
	public String getFeeStr() {
		return order.fee + "元";
	}

	@Override
	public void onPaySuccess() {
		MoMoLog.i("微信支付成功");
		Intent intent = new Intent();
		intent.putExtra("product_id", product.productId);
		intent.putExtra("trade_channel", MDKTradeCode.WechatPay);
		// fee, tradeNo and appTradeNo come from the parent class; the extra is added only when
		// appTradeNo is non-empty.
		if (!StringUtils.isEmpty(order.appTradeNo)) {
			intent.putExtra("trade_extendnumber", order.appTradeNo);
		}
		TradeResultDispatcher.getInstance().dispatchPaySuccess(context,
				new PaySuccessInfo(2, intent,
						product.pay_bind_account == 2, order.tradeNo));
	}

	public void reportFailure(int code, String msg) {
		MoMoLog.i("微信支付失败");
		startProcessing();
		Intent intent = new Intent();
		intent.putExtra("trade_error_msg", msg);
		TradeResultDispatcher.getInstance().dispatchPayFail(code, intent,
				context);
	}

	@Override
	public void onPayFailed(String msg) {
		reportFailure(MDKTradeCode.CLIENT_PAY_FAILED, msg);
	}

	class WechatPrepayOrder extends AlipayPayInfo {
		public String prepayId;
		public String paySign;
		public String timestamp;
		public String nonceStr;
	}

	@Override
	public String getDisplayStr() {
		return "微信支付";
	}
}
