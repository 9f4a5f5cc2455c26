/*
 * Gathers SDK-wide constants in one class: a runtime debug switch, network class labels, numeric
 * codes for screen requests and results, extra keys for profile edits and login flags, log file
 * name pieces, and where the WeChat pay APK is saved.
 */
package com.talvetra.gamesdk.contant;

import com.talvetra.gamesdk.utils.FileUtils;

public class Configs {
    /**
     * Left non-final so it can be flipped at runtime; code that reads it sees whatever value was
     * set last.
     */
    public static boolean DEBUG = false;

    public static final String NETWORK_CLASS_UNKNOWN = "unknown";
    public static final String NETWORK_CLASS_2G = "2g";
    public static final String NETWORK_CLASS_3G = "3g";
    public static final String NETWORK_CLASS_4G = "4g";

    /**
     * Codes 120 to 130 are all different, so a result can be matched back to its request; a new
     * code needs a value outside this run to stay distinct.
     */
    public static final int REQUEST_WEBBIND_ACTIVITY = 120;
    public static final int REQUEST_TIPSACTIVITY = 121;
    public static final int REQUEST_AUHT = 122;
    public static final int POST_VIEW = 123;
    public static final int WEB_SSO_SUCCESS = 124;
    public static final int WEB_SSO_FAIL = 125;
    public static final int REQUEST_EDITGUESTUSERINFOACTIVITY = 126;
    public static final int REQUEST_CODE_NAME=127;
    public static final int REQUEST_CODE_AGE=128;
    public static final int REQUEST_CODE_SEX=129;
    public static final int REQUEST_CODE_PHOTO=130;

    public static final String UPDATE_NAME_KEY = "update_name_key";
    public static final String UPDATE_AGE_KEY = "update_age_key";
    public static final String UPDATE_SEX_KEY = "update_sex_key";
    public static final String UPDATE_PHOTO_KEY = "update_photo_key";

    public static final String IS_LOGINQUICK = "isLoginQuick";
    public static final String IS_NORMALUSERTYPE ="isNormalUserType";

    public static final String LOG_ERROR_PREFIX = "e";
    public static final String LOG_ERROR_FILEEX = "_";

    public static final String PERSIONAL_INTEN_DATA_KEY = "persional_inten_data_key";
    //交易流水历史记录条目
    public static final String TRADE_RECORD_ITEM_INFO = "trade_record_item_info";

    //微信码支付相关
    public static final String WECHAT_PACKAGENAME = "com.tencent.mm";
    public static final String WECHAT_APK_NAME = "WechatPay.apk";
    /**
     * Built once, when this class initializes, from FileUtils.PATH_APP_HOME plus an apk subfolder.
     */
    public static final String WECHAT_APK_SAVE_PATH = FileUtils.PATH_APP_HOME + "/apk";

}
