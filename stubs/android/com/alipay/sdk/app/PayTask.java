/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. This is a billing stand-in: it reaches
 * no Alipay service and answers every pay as cancelled by the user (resultStatus 6001), so nothing
 * is paid. Only a test's own call to answerNextPaid() makes the next answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean sNextPaid = false;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next pay() answers paid, once.
     */
    public static synchronized void answerNextPaid() {
        sNextPaid = true;
    }

    private static synchronized boolean takeNextPaid() {
        boolean paid = sNextPaid;
        sNextPaid = false;
        return paid;
    }

    /**
     * Answers in Alipay's result form: resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Answers at once on whichever thread calls it, while Alipay's pay() blocks until its own
        // pay screen closes.
        if (takeNextPaid()) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
