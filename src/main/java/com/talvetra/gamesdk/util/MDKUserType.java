/*
 * Each account kind carries a fixed int flag, set through the constructor and read by getFlag.
 * Because flag and regstate differ, regstate 1 becomes QuickLogin, whose flag is 2.
 */
package com.talvetra.gamesdk.util;

/**
 * Account kind. JsonParser maps the server's "regstate" 1, 2 and 3 to QuickLogin, QuickLoginBind
 * and Normal, anything else to Unkown. getFlag is the number the SDK hands to its own screens and
 * pages ("isNormalUserType", "userType"); it is not the regstate value.
 */
public enum MDKUserType {
	MDKUserTypeUnkown(0),//未知
	MDKUserTypeNormal(1),//陌陌账号
	MDKUserTypeQuickLogin(2),//游客
	MDKUserTypeQuickLoginBind(3);//已绑定陌陌账号的游客

	MDKUserType(int flag) {
		this.flag = flag;
	}

	private int flag;

	public int getFlag() {
		return flag;
	}
}
