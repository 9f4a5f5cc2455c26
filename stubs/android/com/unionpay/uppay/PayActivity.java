/*
 * Stand-in for the UnionPay plugin's pay screen, com.unionpay.uppay.PayActivity. This is a billing
 * stand-in: it closes at once with the extra pay_result "cancel", so nothing is paid. Only a test's
 * own call to answerNextSuccess() makes the next answer "success".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static boolean sNextSuccess = false;

    /**
     * For tests only: the next pay screen answers "success", once.
     */
    public static synchronized void answerNextSuccess() {
        sNextSuccess = true;
    }

    private static synchronized boolean takeNextSuccess() {
        boolean success = sNextSuccess;
        sNextSuccess = false;
        return success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", takeNextSuccess() ? "success" : "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}
