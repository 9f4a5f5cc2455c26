/*
 * Holds the SDK registration (app key, redirect URL, scheme) and the user's session values: normal
 * token and its type, quick token, auth time, name and user type. Each value is cached in a field
 * and persisted to the private SharedPreferences file "auth_token". register must run first,
 * because it creates the preferences that every setter and clear method writes through. Getters
 * return the field when it is set; otherwise they read preferences, and the quick token and name
 * fall back further to a file copy kept by QuickSaveAndGetFromFileUtil.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * @category MDK 开发包鉴权类
 */
public class MDKAuthentication {

	/**
	 * 唯一的SDK内部实例
	 */
	private static MDKAuthentication instance = null;

	private String appKey = null;
	private String appSecret = null;
	private String redirectUrl = null;
	private String authToken = null;
	private String quickAuthToken = null;
	private String scheme = null;
	private String type = null;
	private String time = null;

	private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;

	private String name = null;
	private Context appContext = null;
	private SharedPreferences preferences = null;

	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static MDKAuthentication defaultAuthentication() {
		if (instance == null) {
			instance = new MDKAuthentication();
		}

		return instance;
	}

	void register(String appkey, String redirectUrl, String scheme, Context appContext) {

		this.appKey = appkey;
		this.redirectUrl = redirectUrl;
		this.scheme = scheme;
		this.appContext = appContext;
		preferences = this.appContext.getSharedPreferences("auth_token", Context.MODE_PRIVATE);
		// On first registration authToken is still null, so this loads "key_token" from
		// preferences, or "" if nothing is stored.
		this.authToken = this.getAuthToken();
		MoMoLog.i("----------------------------");
		MoMoLog.i("this.scheme====" + scheme);
		MoMoLog.i("----------------------------");
	}

	/**
	 * commit writes synchronously, so the token and type are on disk before this method returns.
	 */
	public void setAuthToken(String authToken, String type) {
		MoMoLog.d("保存普通token type=" + type);
		this.authToken = authToken;
		this.type = type;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("key_token", authToken);
		editor.putString("key_type", type);
		editor.commit();

	}

	public void setAuthTokenQuick(String authToken) {
		this.quickAuthToken = authToken;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("key_token_quick", authToken);
		editor.commit();

		// The file copy is written only when the file holds no token, so an existing file token is
		// never replaced by a newer one.
		if (StringUtils.isEmpty(QuickSaveAndGetFromFileUtil.getTokenFromFile())) {
			// 内部存储中尚无 Token 时写入
			QuickSaveAndGetFromFileUtil.writeTokenToFile(authToken);
		}
	}

	public String getAuthTokenQuick(){
		String token ;
		// Lookup order is field, then preferences, then file. Before register this returns ""
		// rather than null.
		if (this.quickAuthToken != null) {
			token = this.quickAuthToken;
		} else {
			if (this.preferences == null) {
				token = "";
			} else {
				token = preferences.getString("key_token_quick","");
				// 为空表示SharedPreferences无值，额外向内部存储中索要
				if (StringUtils.isEmpty(token)) {
					token = QuickSaveAndGetFromFileUtil.getTokenFromFile();
				}
			}
		}

		return token;
	}
	
	void clearQuickToken() {
		this.quickAuthToken = null;
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("key_token_quick");
		editor.commit();

		// Also deletes the file copy, so the file fallback in getAuthTokenQuick cannot restore the
		// token.
		QuickSaveAndGetFromFileUtil.deleteTokenQuickFile();
	}

	MDKUserType getUserType() {
		return userType;
	}

	public void setUserType(MDKUserType currUserType) {
		this.userType = currUserType;
	}

	/**
	 * Returns null before register. After register, a missing value reads as "". getTime behaves
	 * the same way.
	 */
	public String getType() {
		if (this.type != null) {
			return this.type;
		}else {
			if (this.preferences == null) {
				return null;
			}
			
			return preferences.getString("key_type", "");
		}
	}

	void setAuthTime(final String time) {
		this.time = time;

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("key_time", time);
		editor.commit();
	}

	public String getTime() {
		if (this.time != null) {
			return this.time;
		} else {
			if (this.preferences == null) {
				return null;
			}
			return preferences.getString("key_time", "");
		}
	}

	public void setName(final String name) {
		this.name = name;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("key_name", name);
		editor.commit();

		if(StringUtils.isEmpty(QuickSaveAndGetFromFileUtil.getNameFromFile())){
			QuickSaveAndGetFromFileUtil.writeNameToFile(name);
		}
	}

	void clearName() {
		this.name = null;
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("key_name");
		editor.commit();

		QuickSaveAndGetFromFileUtil.deleteNameQuickFile();
	}

	/**
	 * Uses the same field, preferences, file order as the quick token, but returns null before
	 * register.
	 */
	public String getName() {
		String tempName;
		if (this.name != null) {
			tempName = this.name;
		} else {
			if (this.preferences == null) {
				tempName = null;
			} else {
				tempName = preferences.getString("key_name", "");
				if(StringUtils.isEmpty(tempName)){
					tempName = QuickSaveAndGetFromFileUtil.getNameFromFile();
				}
			}
		}

		return tempName;
	}

	public String getAuthToken() {
		String token;
		if (this.authToken != null) {
			token = this.authToken;
		} else {
			// There is no file fallback here: the result is null before register, and "" when
			// nothing is stored.
			if (this.preferences == null) {
				token = null;
			} else {
				MoMoLog.i("获取token");
				token = preferences.getString("key_token", "");
			}
		}

		return token;
	}

	/**
	 * Clears both tokens and the type, but keeps time, name and the file copies. getAuthTokenQuick
	 * can therefore still return a token read from its file.
	 */
	public void clearAuth() {
		this.authToken = null;
		this.quickAuthToken = null;

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("key_token");
		editor.remove("key_type");
		editor.remove("key_token_quick");
		editor.commit();
	}

	/**
	 * Only a non-empty normal token counts; the quick token is not checked.
	 */
	public boolean isAuthorized() {
		return !StringUtils.isEmpty(getAuthToken());
	}

	public String getAppKey() {
		return this.appKey;
	}

	public String getAppSecret() {
		return this.appSecret;
	}

	public String getRedirectUrl() {
		return this.redirectUrl;
	}

	String getScheme() {
		return this.scheme;
	}
}
