/*
 * Payment method that hands a signed trade to a separate helper app started for a result. It is
 * available when the product has a fee for this channel and the package com.tencent.mm is
 * installed, and getSign fills its WechatPayInfo with the fields pay sends. The outcome comes back
 * through onPaySuccess, onPayUnknown or onPayFailed, each of which posts to TradeResultDispatcher.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.http.manager.StatisticsLogHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * Wechat Friend debit
 */
class WechatFriendPay extends BasePayment {
    Product product = null;
    Context context = null;

    WechatPayInfo payInfo = null;
    PayerInfo payer = null;

    public WechatFriendPay(Product product, PayerInfo payer, Context context) {
        this.product = product;
        payInfo = new WechatPayInfo();
        // The fee is read once, here; a value of -1.0 makes isAvailable false. payer must not be
        // null, because isRecommand reads it.
        payInfo.fee = product.getCurrentFee(Product.TypeWechatSharePay);

        this.payer = payer;
        this.context = context;
    }

    @Override
    public void pay() {
        MoMoLog.i("进行微信好友代付支付====");
        // Sends the fields getSign fetched; called before getSign, they hold whatever
        // WechatPayInfo starts with. The context must be an Activity for the cast below.
        Intent data = new Intent("com.talvetra.gamesdk.wechat.pay.action.Share");
        data.setPackage("com.talvetra.gamesdk.wechat.pay");

        data.putExtra("sign", payInfo.webSign);
        data.putExtra("trade_no", payInfo.tradeNo);
        data.putExtra("appname", payInfo.appName);
        data.putExtra("icon", payInfo.appIcon);

        ((Activity) context).startActivityForResult(data, 156);
    }

    @Override
    public boolean isAvailable() {
        MoMoLog.d("微信好友代付金额 = " + payInfo.fee);
        // A fee other than -1.0 is not enough: the package com.tencent.mm must also be installed.
        if (payInfo.fee != -1.0) {
            return PackageUtils.isPkgInstalled(context, "com.tencent.mm");
        } else {
            return false;
        }
    }

    @Override
    public void getSign() throws Exception {
        TradeApi.getInstance().fetchWechatFriendSign(product, payInfo);

    }

    @Override
    public String getFeeStr() {
        // Appends the unit to the number as Java prints it, e.g. a fee of 6.0 gives 6.0元.
        return payInfo.fee + "元";
    }

    @Override
    String getDisplayStr() {
        return "微信好友代付";
    }

    @Override
    public boolean isRecommand() {

        // True only when the payer's recommend value is exactly wechat_friendpay and the method is
        // available.
        if (!StringUtils.isEmpty(payer.getRecommend())) {
            if (payer.getRecommend().equals("wechat_friendpay") && this.isAvailable()) {
                return true;
            }

        }
        return false;
    }

    @Override
    public void onPaySuccess() {
        // The game gets the success first, with the extend number only when non-empty, then a
        // friend-pay log is sent with fee and app trade number; bindAccount is false, so the page
        // finishes.
        MoMoLog.i("微信好友代付成功");
        /**成功回调*/
        Intent data = new Intent();
        data.putExtra("product_id", product.productId);
        data.putExtra("trade_channel", MDKTradeCode.WechatFriendPay);
        if (!StringUtils.isEmpty(payInfo.appTradeNo)) {
            data.putExtra("trade_extendnumber", payInfo.appTradeNo);
        }
        TradeResultDispatcher.getInstance().dispatchPaySuccess(
                context,
                new PaySuccessInfo(
                        MDKTradeCode.CLEINT_WECHAT_FRIEND_PAY_SUCCESS, data,
                        false, payInfo.tradeNo));
        new StatisticsLogHttpManager().uploadWechatFrienPayLog("2/functionlog/friendPayLog", "send", product.productId, "wechat_friendpay", payInfo.fee, payInfo.appTradeNo);
    }

    /**
     * An unknown outcome is dispatched as a success with code 9.
     */
    public void onPayUnknown() {
        // Builds the same extras as onPaySuccess but uploads no friend-pay log.
        MoMoLog.i("微信好友代付结果未知，例如分享成功后，用户选择留在微信的情况下");

        Intent data = new Intent();
        data.putExtra("product_id", product.productId);
        data.putExtra("trade_channel", MDKTradeCode.WechatFriendPay);
        if (!StringUtils.isEmpty(payInfo.appTradeNo)) {
            data.putExtra("trade_extendnumber", payInfo.appTradeNo);
        }
        TradeResultDispatcher.getInstance().dispatchPaySuccess(context, new PaySuccessInfo(MDKTradeCode.CLEINT_WECHAT_FRIEND_PAY_UNKOWN, data, false, payInfo.tradeNo));
    }

    public void reportPayError(int errorCode, String error_msg) {
        // Marks the payment as processing, so payIfNotDone will not launch it again until startPay
        // clears the flag, then posts the failure with the given code and message.
        MoMoLog.i("微信好友代付失败");
        // 失败
        startProcessing();
        Intent data = new Intent();
        data.putExtra("trade_error_msg", error_msg);
        TradeResultDispatcher.getInstance().dispatchPayFail(errorCode, data, context);
    }

    @Override
    public void onPayFailed(String error_msg) {
        reportPayError(MDKTradeCode.CLEINT_WECHAT_FRIEND_PAY_FAIL, error_msg);
    }

    class WechatPayInfo extends AlipayPayInfo {
        public String webSign;
        public String appName;
        public String appIcon;
    }
}
