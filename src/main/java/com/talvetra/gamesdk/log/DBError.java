/*
 * Holds the string codes and message texts that the log package reports, one block of codes and
 * one of texts, with no methods or state.
 */
package com.talvetra.gamesdk.log;

/**
 * Fields in an interface are implicitly public, static and final, so every constant here is a
 * compile-time string shared by all users.
 */
public interface DBError {
	// 错误码
	public static final String DB_NO_HTTPCALLBACK = "50133";	// 无接口监听器
	public static final String DB_NO_LOGINLISTENER = "50132";	// 无登录监听器
	public static final String DB_HEART_BEAT = "50111";			// 心跳数据
	public static final String DB_JSONFORMAT = "50030";			// json格式
	public static final String DB_LOGIN_FAIL = "50031";			// 登陆失败
	public static final String DB_REGIST = "50101";				// 注册
	public static final String DB_AUTH = "50102";
	public static final String DB_GAMESERVER = "50104";
	public static final String DB_LOGOUT = "50105";
	public static final String DB_ACTIVE = "50106";
	public static final String DB_SHARE = "50107";
	/**
	 * The three 408xx codes form a group apart from the 50xxx ones above.
	 */
	public static final String DB_ENTER_SERVER = "40801";
	public static final String DB_LEVEL_UP = "40802";			// 等级变化事件
	public static final String DB_CREATE_ROLE = "40803";		// 创角

	// 错误信息
	public static final String DBMSG_NO_HTTPCALLBACK = "接口监听器为空";
	/**
	 * Texts pair with codes by name suffix; DB_LOGIN_FAIL and the three 408xx codes have no
	 * matching text.
	 */
	public static final String DBMSG_NO_LOGINLISTENER = "登录监听器为空";
	public static final String DBMSG_HEART_BEAT = "heartBeat Success";
	public static final String DBMSG_JSONFORMAT = "";
	public static final String DBMSG_REGIST = "调用注册接口";
	public static final String DBMSG_ACTIVE = "游戏进入前台";
	public static final String DBMSG_AUTH = "";
	public static final String DBMSG_GAMESERVER = "";
	public static final String DBMSG_LOGOUT = "";
	public static final String DBMSG_SHARE = "";
}
