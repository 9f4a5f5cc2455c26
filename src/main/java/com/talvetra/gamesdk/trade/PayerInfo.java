/*
 * Extends the payer record with a type and a recommended-channel key, which WechatFriendPay
 * compares to decide whether it is recommended.
 */
package com.talvetra.gamesdk.trade;

import com.talvetra.gamesdk.bean.MDKPersional;

class PayerInfo extends MDKPersional {
    private int payerType = 0;

    private String recommend = null;

    void setPayerType(int type) {
        payerType = type;

    }

    void setRecommend(String recommand) {
        this.recommend = recommand;
    }

    String getRecommend() {
        return recommend;
    }
}
