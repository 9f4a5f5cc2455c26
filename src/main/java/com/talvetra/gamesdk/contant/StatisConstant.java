/*
 * Supplies statistics codes: short numeric strings for login, account change, SSO and trade events
 * and their actions, then lowercase channel names for payment methods.
 */
package com.talvetra.gamesdk.contant;

/**
 * 统计常量
 *
 */
public interface StatisConstant {
	/**
	 * Values repeat across events (1 stands for LOGIN_CLICK, LOGIN_CLICK_TYPE, CHANGE_CLICK, SSOID
	 * and SSO_CLICK), so a code only has meaning next to the event id it is paired with.
	 */
	String LOGINID="3";
	String LOGIN_CLICK="1";
	String LOGIN_CLICK_TYPE="1";
	String LOGIN_SSO_TYPE="9";
	String CHANGEID="2";
	String CHANGE_SHOW="3";
	String CHANGE_CLICK="1";
	String CHANGE_CLICK_ID="4";
	String CHANGE_SHOW_TYPE="8";
	String SSOID="1";
	String SSO_SUCCESS="2";
	String SSO_CLICK="1";
	String TRADEID="6";
	String TRADE_CLICK="3";
	String TRADE_SUREPAY_CLICK="5";

	String H5="h5";
	String MOMONEY="momo";
	String ALIPAY="alipay_wireless";
	String FRIENDPAY="friendpay";
	String MM="sms_mmpay";
	String IGAME="sms_play_cn";

	String AIDONGMAN="sms_aidongman";
	String CMGAME="sms_cm_game";
	String STORE189="189store";
	String CREDITCARD_WEB="creditcard_web";
	String DEBITCARD_WEB="debitcard_web";
	String UNIGAME="unigame";
	String ALIPAY_WEB="alipay_web";
	String WOSTORE="sms_unipay";
	String UPAY="upay";
	String UNIWOPAY="sms_uniwopay";
    String OTHER="other";

	String UNION="unionpay";
    String WECHATPAY="wechat";
	String YOYIPAY="yoyipay";
	String WECHAT_FRIEND_PAY="wechat_friendpay";
}
