/*
 * Names the SharedPreferences files and keys the SDK uses: most settings come as a file-name and
 * key pair, while the dropzone position and visibility keys stand alone.
 */
package com.talvetra.gamesdk.contant;

/**
 * SharedPreferences常量类
 *
 */
public  class SharedPreferenceConstant {
	//免密支付一周提醒
	public static final String WEEK_SHAREDPREFERENCES_FILENAME = "a_week_filename";
	public static final String WEEK_SHAREDPREFERENCES_KEY = "a_week_key";

	//免密支付提示输入金额复选框
	public static final String BINDCHECKBOX_SHAREDPREFERENCES_KEY = "pay_bind_checkbox_key";
	public static final String BINDCHECKBOX_SHAREDPREFERENCES_FILENAME = "pay_bind_checkbox_filename";
	
	public static final String JIFENMALL_CLICKED_KEY = "isclick_jifenMall_key";
	public static final String JIFENMALL_CLICKED_FILENAME = "isclick_jifenMall_filename";
	

    public static final  String DROPZONE_INFO_KEY = "dropzone_info_key";
    public static final  String DROPZONE_INFO_FILENAME = "dropzone_info_filename";
	/**
	 * This key and the position and hide-side keys below have no file-name constant of their own,
	 * so the calling code chooses the file they are stored in.
	 */
	public static final  String DROPZONE_LEFT_SHOW = "dropzone_left_show";

	// 悬浮窗位置 x 坐标
	public static final String DROPZONE_LOCATION_X = "dropzone_locationX";
	// 悬浮窗位置 y 坐标
	public static final String DROPZONE_LOCATION_Y = "dropzone_locationY";
	public static final String DROPZONE_HIDE_SIDE = "dropzone_hide_side";
	
}
