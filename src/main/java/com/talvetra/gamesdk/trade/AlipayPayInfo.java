package com.talvetra.gamesdk.trade;

/**
 * <p/>
 * 支付宝支付
 */

class AlipayPayInfo {
    /**
     * Filled by TradeApi.fetchAlipaySign. The string fields start as empty strings.
     */
    double fee;// 支付的价格
    String signUrl = ""; // sign_url ;
    String sign = ""; // sign ;
    String extraInfo = "";
    String appTradeNo = "";
    String tradeNo = ""; // trade_no ;
}
