/*
 * Holds the fixed set of payment methods for one product and payer and sorts them for display:
 * getRecommendedPayment picks the recommended one and getAvailablePayments lists the other usable
 * ones. Both reread each method's isAvailable and isRecommand on every call.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.log.MoMoLog;

import java.util.ArrayList;
import java.util.List;

class PaymentManager {

    // 商品对象
    Product product = null;

    // 推荐的支付方式
    BasePayment recommendedPayment = null;

    // 所有支持的支付方式
    List<BasePayment> payments = null;

    // 可用的支付方式列表
    List<BasePayment> availablePayments = null;

    List<BasePayment> pendingPayments = null;

    Context context = null;

    // 实例化对象
    public PaymentManager(Product product, PayerInfo payer, Activity context) {
        this.product = product;
        payments = new ArrayList<>();
        availablePayments = new ArrayList<>();
        pendingPayments = new ArrayList<>();
        this.context = context;
        addPayments(product, payer, context);

    }

    /**
     * List order is priority order: the earliest method that is both recommended and available
     * wins in getRecommendedPayment.
     */
    private void addPayments(Product product, PayerInfo payer, Context context) {
        payments.add(new TradeAlipayHelper(product, payer, context));
        payments.add(new WechatPayHelper(product, payer, context));
        payments.add(new UPPay(product, payer, context));
        payments.add(new WechatFriendPay(product, payer, context));
    }

    public List<BasePayment> getAvailablePayments() {
        // Clears and refills the same list object on each call, so a list returned earlier changes
        // too. Recommended methods are left out, so with unchanged state no method appears in both
        // results.
        availablePayments.clear();
        MoMoLog.i("mPayments的大小 = " + payments.size());
        for (BasePayment pay : payments) {
            if (pay.isAvailable() && !pay.isRecommand()) {
                availablePayments.add(pay);
            }
        }
        MoMoLog.i("支持的数量 = " + availablePayments.size());
        return availablePayments;
    }

    public BasePayment getRecommendedPayment() {
        // Returns null when no method is both recommended and available; with several, the
        // earliest in list order is returned.
        recommendedPayment = null;
        for (BasePayment payment : payments) {
            if (payment.isRecommand() && payment.isAvailable()) {
                recommendedPayment = payment;
                break;
            }
        }

        return recommendedPayment;
    }

}
