/*
 * Keeps the SDK's error codes and the Chinese messages shown for them as interface constants,
 * which are implicitly public, static and final. The names starting with CLIENT_ use 401xx and
 * 402xx values, and the SERVER_ ones use 30xxx. A message belongs to a code by its EMSG_ name, but
 * not every code has a message. These are compile-time constants, so calling code gets the values
 * copied in when it is compiled, and changing a value needs that code recompiled.
 */
package com.talvetra.gamesdk.util;

public interface MDKError {
	
	static String EMSG_APPLICATION_CONTEXT = "程序上下文为空";
	static int APPLICATION_CONTEXT = 40230;
	
	
	
	
	
	static int BIND_FAILED = 30020;
	/**
	 * Two separate binding-failure codes, each with its own message below.
	 */
	static int BIND_FAILED_1 = 30008;
	static String EMSG_BIND_FAIL = "绑定失败，该游客账号已被绑定";
	static String EMSG_BIND_FAIL_1 = "绑定失败，陌陌账号已绑定，请更换陌陌账号";
	
	/**
	 * 网络不可用
	 */
	static String EMSG_NETWORK_UNAVAILABLE = "当前网络不可用，请检查";
	static int CLIENT_NET = 40200;
	
	
	/**
	 * 客户端其他未知错误
	 */
	static String EMSG_UNKNOWN = "请求失败，请重试";
	/**
	 * The explicit public final changes nothing inside an interface.
	 */
	public final static int CLIENT_UNKNOWN = 40100;
	
	/**
	 * 认证失败
	 */
	static String EMSG_AUTH = "权限验证失败";
	public final static int CLIENT_AUTH_UNKNOWN = 40102;
	
	/**
	 * JSON解析失败
	 */
	static String EMSG_JSON = "JSON数据解析失败";
	public final static int CLIENT_JSONFORMAT = 40104;
	
	/**
	 * 客户端参数错误
	 */
	static int CLIENT_PARAMETERS = 40105;
	static String EMSG_PAYCALLBACK_PARAME = "支付回调参数不可为空";
	static String EMSG_QUICKPAY_INTENT = "快捷支付跳转失败";
	static String EMSG_PARAME = "客户端参数设置错误";
	public final static int CLIENT_NETWORK_UNFIND = 40106;
	
	/**
	 * http 状态错误
	 */
	public final static int CLIENT_HTTP_STATUSERROR =40107;
	static String EMSG_HTTP_STATUSERROR = "网络请求失败，请稍后重试";
	static String EMSG_REQUEST_TIMEOUT = "网络请求超时";
	
	
	 
	
	/**
	 * 移动基地，移动基地登录失败
	 */
	static String EMSG_LOGIN_FAIL_MMBASE = "移动基地登录失败";
	static int LOGIN_FAIL_MMBASE = 40231;
	
	/**
	 * 登录失败
	 */
	static int CLIENT_LOGIN_FAIL = 40111;
	
	/**
	 * 游客状态
	 */
	static int CLIENT_GUEST_USER = 40213;
	static String EMSG_GUEST_MSG_MOMOBA = "您还是临时帐号，无法进入陌陌吧";
	static String EMSG_GUEST_MSG_GROUP = "您还是临时帐号，无法访问群组资料";
	static String EMSG_GUEST_MSG_PROFILE = "您还是临时帐号，无法访问个人资料";
	
	
	/**
	 * 服务器参数错误
	 */
	static int SERVER_PARAME = 30101;
	
	/**
	 * 网络安全错误
	 */
	static String EMSG_SSL_SECURITY = "网络安全验证失败，请稍后重试";
	static int CLIENT_SSL = 40211;
	
	/**
	 *  SDCARD错误
	 */
	static int SDCARD_ERROR = 40219;
	
	/**
	 * 用户网络环境兼容
	 */
	static int CLIENT_TIMEOUT = 40210;
	static int CLIENT_VERSION = 40212;
	
	
	/**
	 * 网络认证失败
	 */
	static String EMSG_SSL = "网络认证失败，请确认手机时间正确";
	
	
	/**
	 * 服务器Token失效的错误码。
	 */
	static int SERVER_TOKEN_INVALIDATE = 30001;
	/**
	 * 服务器Token过期的错误码。
	 */
	static int SERVER_TOKEN_EXPIRED = 30002;
	/**
	 * 服务器取消授权的错误码。
	 */
	static int SERVER_REMOVE_AUTH = 30007;
	
	
	static int SHARE_RESULT_FAIL = 30600;
	
	
	static int SERVER_PAY_PARAME = 30214;
	
	
	
}
