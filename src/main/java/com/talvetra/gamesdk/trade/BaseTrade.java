/*
 * Drives one purchase from a trade activity: initTrade builds the Product and PayerInfo,
 * fetchPayInfo loads the payment list for them through a background task, and startPay fetches a
 * signature for the chosen BasePayment and then launches it. Every failure or cancel on the way is
 * posted through the TradeResultDispatcher singleton, which reports to the game and closes the pay
 * page. initTrade must run before fetchPayInfo, because product and payer are null until then and
 * are handed to the request as they stand.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.StatisticsLogHttpManager;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.StringUtils;

abstract class BaseTrade {

    protected Activity activity;

    private Product product;
    private PayerInfo payer;

    public Product getProduct(){
        return product;
    }

    public PayerInfo getPayer(){
        return payer;
    }
    public BaseTrade(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds fresh product and payer objects on each call, replacing earlier ones. An empty
     * productId only posts a failure to the main thread; the method carries on and still creates
     * the Product.
     */
    public void initTrade(String productId, String extendTradeNo){
        if(StringUtils.isEmpty(productId)){
            Intent data = new Intent();
            data.putExtra("trade_error_msg","参数错误,道具ID为空");
            TradeResultDispatcher.getInstance().dispatchPayFail(MDKTradeCode.CLIENT_PAY_FAILED, data, activity);
        }
        product = new Product(productId);
        // A null or empty extendTradeNo leaves extendNumber as the Product constructor set it.
        if(!StringUtils.isEmpty(extendTradeNo)){
            product.extendNumber = extendTradeNo;
        }
        payer = new PayerInfo();
    }

    /**
     * Runs the pay-list request as a background task with a progress dialog; on success only the
     * listener hears of it, on failure or cancel the dispatcher ends the trade. If the manager
     * throws MDKException before the task starts, it is only printed and neither listener nor
     * dispatcher is told.
     */
    public void fetchPayInfo(final TradeCallback listener){
        try {
            new PayTradeManager().getPayInfo(activity, new HttpCallBack<Object>() {

                @Override
                public void doSucess(Object o, String... ary) {
                    if(listener != null){
                        listener.onTradeDone();
                    }
                }

                @Override
                public void doFailure(Exception error, int errorCode) {
                    String emsg = "";
                    int resultCode = 0;
                    // An MDKException with a positive code keeps that code and its message; one
                    // with code 0 or below, or any other exception, becomes
                    // MDKError.CLIENT_UNKNOWN. For example an MDKException with code -3 is
                    // reported as CLIENT_UNKNOWN with its own message, while an IOException gets
                    // CLIENT_UNKNOWN and the fixed fetch-failed text.
                    if(error instanceof MDKException){
                        MDKException mdkException = (MDKException) error;
                        if(mdkException.getErrorCode() > 0){
                            resultCode = mdkException.getErrorCode();
                        }else{
                            resultCode = MDKError.CLIENT_UNKNOWN;
                        }
                        emsg = error.getMessage();
                    }else{
                        resultCode = MDKError.CLIENT_UNKNOWN;
                        emsg = "获取支付信息失败";
                    }
                    Intent data = new Intent();
                    data.putExtra("trade_error_msg",emsg);
                    TradeResultDispatcher.getInstance().dispatchPayFail(resultCode, data, activity);
                    error.printStackTrace();
                }

                // Passing null payment and product makes dispatchPayCancel skip its retain dialog
                // and report a plain cancel.
                @Override
                public void doCancel() {
                    /**退出activity*/
                    TradeResultDispatcher.getInstance().dispatchPayCancel(activity, null, null);
                }
            }, "获取支付信息,请稍等...", product, payer);
        } catch (MDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始支付流程
     */
    public void startPay(BasePayment payment) {
        // A null payment is ignored without any report. An unavailable one fails at once with
        // CLIENT_PAY_FAILED, which dispatchPayFail treats as the client-banned case.
        if (payment != null) {
            if(!payment.isAvailable()){
                Intent data = new Intent();
                data.putExtra("trade_error_msg","支付渠道不可用");
                TradeResultDispatcher.getInstance().dispatchPayFail(MDKTradeCode.CLIENT_PAY_FAILED, data, activity);
            }else{
                // Statistics are sent before the sign request, so the attempt is counted even if
                // signing later fails.
                uploadPayStatistics(payment);
                try {

                    // Clears the processing flag so payIfNotDone lets this payment through once
                    // its signature arrives; a flag left set by an earlier failure, as
                    // WechatFriendPay.reportPayError does, would otherwise block the retry.
                    payment.stopProcessing();

                    new PayTradeManager().getSign(activity, new HttpCallBack() {
                        @Override
                        public void doSucess(Object o, String[] strings) {
                            // The sign task hands back the same payment object as its result, so
                            // the cast yields the instance that now holds the signature; the
                            // string varargs arrive empty.
                            onSignFetched((BasePayment)o, strings);
                        }

                        public void onSignFetched(BasePayment payment, String... parmars) {
                            payIfNotDone(payment);
                        }

                        @Override
                        public void doFailure(Exception error, int errorCode) {
                            //退出
                            Intent data = new Intent();
                            if(error instanceof MDKException){
                                data.putExtra("trade_error_msg",error.getMessage());
                            }else{
                                //其他错误
                                data.putExtra("trade_error_msg","签名异常");

                            }
                            // errorCode is whatever PayTradeTask produced: the MDK error code or
                            // 40100.
                            TradeResultDispatcher.getInstance().dispatchPayFail(
                                    errorCode,
                                    data,
                                    activity);
                        }

                        @Override
                        public void doCancel() {
                            TradeResultDispatcher.getInstance().dispatchPayCancel(activity, null, null);
                        }
                    }, "获取支付信息...", payment);

                } catch (MDKException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Launches only when the payment is neither processing nor done, so a payment marked by its
     * own failure or completion is not started again.
     */
    private void payIfNotDone(BasePayment payment) {
        // 如果支付方式没有在处理,也没有待定，则发起支付
        if (!payment.isProcessing() && !payment.isDone()) {
            doPay(payment);
        }
    }

    /**
     * Async payments run pay() inside a background task that shows a dialog, lasts at least one
     * second and reports errors through the payment's own onPayFailed; other payments run pay()
     * directly on the thread that delivered the sign result.
     */
    private void doPay(BasePayment payment) {
        if (!payment.isNeedAsync()) {
            // 直接发起支付
            payment.pay();
        } else {
            // 在异步任务中发起支付
            try {
                new PayTradeManager()
                        .payWithoutCallBack(activity, "正在支付...", payment);
            } catch (MDKException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the Alipay and WeChat helpers log a statistics entry; UPPay and WechatFriendPay send
     * nothing here.
     */
    private void uploadPayStatistics(BasePayment payment){

        if (payment instanceof TradeAlipayHelper) {
            new StatisticsLogHttpManager().uploadStatisLog(activity, true, "6", "3", "alipay_wireless");
        } else if (payment instanceof WechatPayHelper) {
            new StatisticsLogHttpManager().uploadStatisLog(activity, true, "6", "3", "wechat");
        }
    }
}
