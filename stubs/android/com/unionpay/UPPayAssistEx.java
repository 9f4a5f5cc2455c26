/*
 * Stand-in for the UnionPay plugin's com.unionpay.UPPayAssistEx. This is a billing stand-in: it
 * starts the stand-in pay screen (com.unionpay.uppay.PayActivity), which answers unpaid unless a
 * test's own call says otherwise. It reaches no UnionPay service.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    private static final int REQUEST_CODE_PAY = 10;

    /**
     * Starts the pay screen for the order tn; its answer comes back to the activity's
     * onActivityResult with the extra "pay_result". spId and sysProvider may be null.
     */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                     String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }
}
