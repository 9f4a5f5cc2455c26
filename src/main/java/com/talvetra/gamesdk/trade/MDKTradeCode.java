/*
 * Shared constants for the trade code: result codes passed to callbacks and dispatchers, Intent
 * extra keys, and payment channel codes.
 */
package com.talvetra.gamesdk.trade;

/**
 * <p>
 * 功能：支付SDK内部回调定义
 */
public class MDKTradeCode {
    /**
     * Result codes 1 to 7; MDKTrade reports 3 when quick charge fails, and the web pay page uses 1
     * and 4.
     */
    public static final int CLIENT_PAY_SUCCESS = 1;                //支付成功
    public static final int CLIENT_PAY_PAYING = 2;                //支付中
    public static final int CLIENT_PAY_FAILED = 3;                //支付失败
    public static final int CLIENT_PAY_FAILED_WEB = 4;            //网页支付失败
    public static final int CLIENT_PAY_CANCEL = 5;                //支付取消
    public static final int CLIENT_FRIEND_PAY = 6;                //好友支付
    public static final int CLIENT_PAY_FAIL_FRIEND = 7;            //好友支付失败

    //极速微信支付
    public static final int CLEINT_WECHAT_FRIEND_PAY_SUCCESS = 8;    //微信极速支付成功
    public static final int CLEINT_WECHAT_FRIEND_PAY_UNKOWN = 9;    //微信极速支付未知
    public static final int CLEINT_WECHAT_FRIEND_PAY_FAIL = 10;        //微信极速支付失败

    /**
     * Intent extra keys; the web pay page puts its error message under TRADE_ERROR_MSG and the
     * external trade number under TRADE_EXTENDNUMBER.
     */
    public static final String TRADE_CHANNEL = "trade_channel";
    public static final String TRADE_ERROR_MSG = "trade_error_msg";
    public static final String TRADE_EXTENDNUMBER = "trade_extendnumber";

    // 支付渠道code
    public static final int AliPay = 0;            // 支付宝支付
    /**
     * Channel codes are not contiguous: 5 and 7 are not assigned, 8 is declared last, and 14
     * follows below.
     */
    public static final int MomoPay = 1;        // Momo币支付
    public static final int MMBasePay = 2;        // 和包支付
    public static final int MMPay = 3;            // 和包银联支付
    public static final int UniPay = 4;            // 联通小额支付
    public static final int UPPay = 6;            // 银联支付
    public static final int YouYiFuPay = 9;        // 游易付支付
    public static final int UPay = 10;            // 支付联盟
    public static final int AidongmanPay = 11;    // 爱动漫支付
    public static final int UniWoPay = 12;        // 联通沃支付
    public static final int WechatPay = 13;        // 微信快充支付
    public static final int CTEGamePay = 8;        // 电信爱游戏计费

    // 微信支付定义
    public static final String WECHAT_PAY_PACKAGE_NAME = "com.talvetra.gamesdk.wechat.pay";
    public static final int WechatFriendPay = 14;        // 微信好友支付
}
