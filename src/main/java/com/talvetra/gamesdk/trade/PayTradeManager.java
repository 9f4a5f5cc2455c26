/*
 * Wraps each trade request in a PayTradeTask run by the calling activity, which must be a
 * BaseTradeActivity because every method casts to it. The task shows a progress dialog first when
 * given a dialog message, runs the request chosen by its payType in executeTask, hands the result
 * or error to its HttpCallBack, and dismisses the dialog at the end. The dialog sits in one field
 * of the manager, so tasks started from the same instance share it and a new one replaces any
 * still showing. Finished purchases are reported by UploadTradeNumberTask, which has neither
 * dialog nor callback.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;

class PayTradeManager {

    /**
     * Owned by the manager, not by a task: showDialog sets it and dismissDialog clears it.
     */
    private MProgressDialog progressDialog = null;

    void getPayInfo(Activity act, HttpCallBack<Object> getPayinfoCallBack, String dialogMessage,
                    Product product, PayerInfo payer
    ) throws MDKException {
        TaskErrorLogUtils.getInstance().callBackNullException(getPayinfoCallBack,
                "getPayinfoCallBack",
                "public_getPayinfo");
        // Product and payer go to TradeApi.fetchPayList in the task's background step.
        PayTradeTask<Object> getpayinfoTask = new PayTradeTask<Object>(act, getPayinfoCallBack, dialogMessage,
                product, payer, "getPayinfoCallBack", PayTradeTask.PAY_TYPE_GETPAYINFO);
        ((BaseTradeActivity) act).execAsyncTask(getpayinfoTask);
    }

    /**
     * The sign task stores the payment as its result, so the callback's doSucess receives the same
     * object after getSign has run on it.
     */
    void getSign(Activity act, HttpCallBack<BasePayment> getSignCallBack, String dialogMessage,
                 BasePayment payment
    ) throws MDKException {
        TaskErrorLogUtils.getInstance().callBackNullException(getSignCallBack,
                "getSignCallBack",
                "public_getSign");
        PayTradeTask<BasePayment> getsignTask = new PayTradeTask<BasePayment>(act, getSignCallBack, dialogMessage,
                payment, "getSignCallBack", PayTradeTask.PAY_TYPE_GETSIGN);
        ((BaseTradeActivity) act).execAsyncTask(getsignTask);
    }

    void pay(Activity act,
             HttpCallBack<Object> payCallBack,
             String dialogMessage,
             BasePayment payment
    ) throws MDKException {
        TaskErrorLogUtils.getInstance().callBackNullException(payCallBack,
                "payCallBack",
                "public_pay");
        PayTradeTask<Object> payTask = new PayTradeTask<Object>(act, payCallBack, dialogMessage, payment,
                "payCallBack", PayTradeTask.PAY_TYPE_PAY);
        ((BaseTradeActivity) act).execAsyncTask(payTask);
    }

    /**
     * No callback: a success is only logged under the name payCallBack, and an error goes to
     * payment.onPayFailed instead.
     */
    void payWithoutCallBack(Activity act,
                            String dialogMessage,
                            BasePayment payment
    ) throws MDKException {
        PayTradeTask<Object> payTask = new PayTradeTask<Object>(act, dialogMessage, payment, "payCallBack", PayTradeTask.PAY_TYPE_PAY);
        ((BaseTradeActivity) act).execAsyncTask(payTask);
    }

    void sendType6Msg(Activity act,
                      HttpCallBack<Object> sendType6MsgCallBack,
                      String dialogMessage,
                      String userId,
                      String productid,
                      String externalno
    ) throws MDKException {
        TaskErrorLogUtils.getInstance().callBackNullException(sendType6MsgCallBack,
                "sendType6MsgCallBack",
                "public_sendType6Msg");
        PayTradeTask<Object> payTask = new PayTradeTask<Object>(act, sendType6MsgCallBack, dialogMessage,
                userId, productid, externalno, "sendType6MsgCallBack", PayTradeTask.PAY_TYPE_SENDTYPE6MSG);
        ((BaseTradeActivity) act).execAsyncTask(payTask);
    }


    /**
     * Reports a finished purchase with no dialog or callback; dispatchPaySuccess calls it when the
     * trade number is non-empty.
     */
    void uploadTradeNumber(Activity act, PaySuccessInfo paySuccessInfo) throws MDKException {
        UploadTradeNumberTask uploadTradeNumberTask =
                new UploadTradeNumberTask(act, paySuccessInfo);
        ((BaseTradeActivity) act).execAsyncTask(uploadTradeNumberTask);
    }


    /**
     * Dismisses and drops any dialog this manager still holds before creating one tied to the task
     * and callback, so at most one dialog per manager is on screen. Nothing is created once the
     * activity is finishing, and the context must be an Activity because of the cast.
     */
    private void showDialog(Context context, String message, AsyncTask task, HttpCallBack<?> callBack) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (progressDialog == null && !((Activity) context).isFinishing()) {
            progressDialog = MProgressDialog.createDialog(context, message, task, callBack);
            if (!progressDialog.isShowing() && !((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        }

    }

    /**
     * Leaves dialog and field untouched when the dialog is not showing or the activity is
     * finishing; showDialog clears such a leftover on its next call.
     */
    private void dismissDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private class PayTradeTask<T> extends BaseTask {

        /**
         * Only the sign branch sets this, to the payment; for other types it stays null and the
         * callback receives null on success.
         */
        T result = null;
        HttpCallBack<T> callBack = null;
        String backName = "";
        /**
         * Chooses the branch in executeTask; each constructor stores one of the constants below.
         */
        int payType;

        String dialogMessage;

        Product product;
        PayerInfo payer;

        BasePayment payment;

        String userId;
        String productId;
        String externalNo;

        static final int PAY_TYPE_GETPAYINFO = 32;
        static final int PAY_TYPE_GETSIGN = 33;
        static final int PAY_TYPE_PAY = 34;
        static final int PAY_TYPE_SENDTYPE6MSG = 35;

        static final int PAY_TYPE_QUICKPAY = 36;
        static final int PAY_TYPE_H5PAY = 37;
        static final int PAY_TYPE_APILVL_PAY = 38;

        /**
         * Each constructor fills only the fields its request type reads, and the rest stay null,
         * so a payType must be paired with a matching constructor, e.g. PAY_TYPE_GETSIGN with one
         * that sets payment.
         */
        PayTradeTask(Context context, HttpCallBack<T> cb, String dialogMsg, Product product, PayerInfo payer, String backName, int paytype) {
            super(context);
            this.callBack = cb;
            this.backName = backName;
            this.dialogMessage = dialogMsg;
            this.product = product;
            this.payer = payer;
            this.payType = paytype;
        }

        PayTradeTask(Context context, HttpCallBack<T> cb, String dialogMsg, BasePayment payment, String backName, int paytype) {
            super(context);
            this.callBack = cb;
            this.backName = backName;
            this.payment = payment;
            this.dialogMessage = dialogMsg;
            this.payType = paytype;
        }

        PayTradeTask(Context context, HttpCallBack<T> cb, String dialogMsg, String userId, String productId, String externalNo, String callbackname, int paytype) {
            super(context);
            this.callBack = cb;
            this.backName = callbackname;
            this.dialogMessage = dialogMsg;
            this.userId = userId;
            this.productId = productId;
            this.externalNo = externalNo;
            this.payType = paytype;
        }

        PayTradeTask(Context context, String dialogMsg, BasePayment payment, String callbackname, int paytype) {
            super(context);
            this.backName = callbackname;
            this.payment = payment;
            this.dialogMessage = dialogMsg;
            this.payType = paytype;
        }


        @Override
        protected void onPreTask() {
            // A null or empty message skips the dialog, and onTaskFinish then skips dismissing it
            // as well.
            if (!StringUtils.isEmpty(dialogMessage)) {
                showDialog(getContext(), dialogMessage, this, callBack);
            }
            super.onPreTask();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void executeTask(Object... parmars) throws Exception {
            // Runs in the background step and returns null every time; results travel through the
            // result field instead, and an exception from any branch reaches onTaskError.
            switch (payType) {
                case PAY_TYPE_GETPAYINFO:
                    TradeApi.getInstance().fetchPayList(product, payer);
                    break;
                case PAY_TYPE_GETSIGN:
                    payment.getSign();
                    result = (T) payment;
                    break;
                case PAY_TYPE_PAY:
                    long timestart = System.currentTimeMillis();
                    payment.pay();
                    long timeend = System.currentTimeMillis();
                    // Holds the pay step to at least one second: if pay() returns after 300 ms the
                    // thread sleeps the remaining 700 ms, while after 1200 ms there is no sleep.
                    if (timeend - timestart < 1000) {
                        Thread.sleep(1000 - (timeend - timestart));
                    }
                    break;
                case PAY_TYPE_SENDTYPE6MSG:
                    TradeApi.getInstance().sendShareIep(userId, productId, externalNo);
                    break;
                case PAY_TYPE_QUICKPAY:
                    TradeApi.getInstance().fetchQuickPay(product);
                    break;
                case PAY_TYPE_H5PAY:
                    TradeApi.getInstance().fetchH5Pay(product, payer);
                    break;
                case PAY_TYPE_APILVL_PAY:
                    payment.apiLevalPay();
            }
            return null;
        }

        @Override
        protected void onTaskSuccess(Object result) {
            notifyResult((Void) result);
        }

        protected void notifyResult(Void parmars) {
            // Ignores its argument and delivers the result field; without a callback it only logs
            // the stored callback name.
            if (callBack != null) {
                callBack.doSucess(result);
            } else {
                TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName,
                        "PayTradeTask");
            }
        }

        /**
         * Errors that are not MDKException are reported with code 40100. Without a callback
         * (payWithoutCallBack) the payment reports its own failure.
         */
        @Override
        protected void onTaskError(Exception e) {
            MoMoLog.i("获取签名失败====");
            // The log line is the same for every payType. An MDKException keeps its own code even
            // when zero or negative; BaseTrade.fetchPayInfo remaps those, while the sign path
            // passes them straight to dispatchPayFail.
            if (callBack == null) {
                payment.onPayFailed(e.getMessage());
            } else if (e instanceof MDKException) {
                MDKException exception = (MDKException) e;
                callBack.doFailure(exception, exception.getErrorCode());
            } else {
                callBack.doFailure(e, MDKError.CLIENT_UNKNOWN);
            }
        }

        @Override
        protected void onTaskFinish() {
            // Uses the same empty-message test as onPreTask, so a dialog is dismissed only by a
            // task that showed one.
            if (!StringUtils.isEmpty(dialogMessage)) {
                dismissDialog(getContext());
            }
        }

    }

    /**
     * Background task that reports a finished purchase through TradeApi.reportPaySuccess; success
     * and error go to BaseTask's default handling, and errors are printed too.
     */
    class UploadTradeNumberTask extends BaseTask {


        PaySuccessInfo paySuccessInfo;

        public UploadTradeNumberTask(Context context, PaySuccessInfo paySuccessInfo) {
            super(context);
            this.paySuccessInfo = paySuccessInfo;
        }

        @Override
        protected Void executeTask(Object... parmars) throws Exception {
            return uploadTradeNumber(parmars);
        }

        protected Void uploadTradeNumber(Object... parmars) throws Exception {
            TradeApi.getInstance().reportPaySuccess(paySuccessInfo);
            return null;
        }

        @Override
        protected void onTaskSuccess(Object result) {
            notifySuccess((Void) result);
        }

        protected void notifySuccess(Void result) {
            super.onTaskSuccess(result);
        }

        @Override
        protected void onTaskError(Exception e) {
            super.onTaskError(e);
            e.printStackTrace();
        }
    }
}
