/*
 * Single process-wide hub that turns trade outcomes into calls on the game's TradeIntentCallBack
 * and on the pay page's PayFinishCallBack. Each dispatch method posts its work to the main looper,
 * so it may be called from any thread, and the callbacks run on the UI thread after the caller
 * returns. The game callback is fetched from MDKTrade once and cached until resetTradeCallBack
 * clears it. Paths other than guest binding and the quick-pay error end by asking the page to
 * finish, which does nothing while no PayFinishCallBack is set.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

class TradeResultDispatcher {
    private TradeIntentCallBack tradeCallBack;
    private PayFinishCallBack payFinishCallBack;

    public void setPayFinishCallBack(PayFinishCallBack payFinishCallBack) {
        this.payFinishCallBack = payFinishCallBack;
    }

    private static class InstanceHolder {
        /**
         * The JVM initialises this holder once, on the first getInstance call, which creates the
         * instance lazily.
         */
        private static final TradeResultDispatcher INSTANCE = new TradeResultDispatcher();
    }

    static TradeResultDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    TradeIntentCallBack getTradeCallBack() {
        // The first call after construction or resetTradeCallBack asks MDKTrade; later calls reuse
        // the cached object, and a null answer is asked for again next time.
        if (tradeCallBack == null) {
            MoMoLog.i("===== 每次获取一个新的实例 =======");
            tradeCallBack = MDKTrade.getInstance().getTradeCallBack();
        }
        return tradeCallBack;
    }

    void dispatchPaySuccess(final Context context, final PaySuccessInfo paySuccessInfo) {
        // Order inside the posted task: the game hears of success first, then a non-empty trade
        // number is uploaded, then the page offers guest account binding or finishes. The upload
        // casts the context, so it must be a BaseTradeActivity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                getTradeCallBack().doSuccess(
                        paySuccessInfo.getSuccessCode(), paySuccessInfo.getSuccessData(),
                        context);
                if (!StringUtils.isEmpty(paySuccessInfo.getTradeNumber())) {
                    try {
                        new PayTradeManager().uploadTradeNumber(
                                (android.app.Activity) context,
                                paySuccessInfo);
                    } catch (MDKException e) {
                        e.printStackTrace();
                    }
                }

                if (paySuccessInfo.isBindAccount()) {
                    if (payFinishCallBack != null) {
                        payFinishCallBack.showGuestPayBind();
                    }
                } else {
                    finishPage();
                }
            }
        });
    }

    void dispatchPayFail(final int errorCode, final Intent data, final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String errorMsg = null;
                if (null != data) {
                    errorMsg = data.getStringExtra("trade_error_msg");
                    MoMoLog.i("errorMsg ======" + errorMsg);
                }
                boolean isClientBanned = false;
                // Only CLIENT_PAY_FAILED counts as client-banned. In trade type 2 such a failure
                // goes to showQuickPayError and neither doFail nor finishPage runs, so with no
                // PayFinishCallBack nothing happens. Every other failure calls doFail with the
                // trade_error_msg extra, null when data is null, and finishes the page. Example:
                // startPay on an unavailable payment in trade type 2 shows the quick-pay error; in
                // any other type it calls doFail.
                if (errorCode > 0 && errorCode == MDKTradeCode.CLIENT_PAY_FAILED) {
                    isClientBanned = true;
                }

                if (MDKTrade.getInstance().getTradeType() == 2
                        && isClientBanned) {

                    if (payFinishCallBack != null) {
                        payFinishCallBack.showQuickPayError(errorCode, data);
                    }
                } else {
                    getTradeCallBack().doFail(
                            errorCode, errorMsg,
                            context);
                    finishPage();
                }
            }
        });
    }

    void dispatchPayCancel(final Context context, final BasePayment payment, final Product product) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //如果是快捷支付，并且支付方式是短信，则返回前弹出挽留计费的框来。
                if (null != payment && null != product && payment.isSMSPay() && MDKTrade.getInstance().getTradeType() == 2) {
                    BindRetainDialog retainDialog = new BindRetainDialog();
                    retainDialog.show(context, new RetainDialogListener() {
                        @Override
                        public void onConfirm(String... parmars) {
                            getTradeCallBack().doCancel(context);
                            finishPage();
                        }

                        // Relaunches the trade activity with the same product id and, when
                        // non-empty, the extend number, then finishes the current page.
                        @Override
                        public void onAnotherPay() {
                            // 重新启动支付界面
                            Intent intent = new Intent(context, MDKTradeActivity.class);
                            intent.putExtra("key_product_id", product.productId);
                            if (!StringUtils.isEmpty(product.extendNumber)) {
                                intent.putExtra("key_trade_no", product.extendNumber);
                            }
                            context.startActivity(intent);
                            finishPage();
                        }
                    });
                } else {
                    getTradeCallBack().doCancel(context);
                    finishPage();
                }
            }
        });
    }

    private void finishPage() {
        if (payFinishCallBack != null) {
            payFinishCallBack.finishPayPage();
        }
    }

    /**
     * 这里作为成功、失败的回调接口
     */
    interface PayFinishCallBack {
        void showGuestPayBind();

        void showQuickPayError(int errorCode, Intent data);

        void finishPayPage();
    }

    void resetTradeCallBack() {
        // Drops the cached game callback so the next getTradeCallBack fetches the current one from
        // MDKTrade.
        if (tradeCallBack != null) {
            tradeCallBack = null;
        }
    }

}
