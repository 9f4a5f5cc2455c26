/*
 * Builds intents for the SDK's own pages and for pages inside the client app in package
 * com.talvetra.momo. It only builds them; the caller starts the activity. The two intents for the
 * client app first pass checkMomoClient, which throws instead of returning when the user type or
 * the installed client rules them out.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.activity.MDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.activity.MDKTipsActivity;
import com.talvetra.gamesdk.activity.MDKWebMyQuestionsActivity;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKUserType;

/**
 * @category 页面跳转接口类
 */
public class MDKLaunch {

    /**
     * 个人中心
     */
    public Intent getPersionalCenterActivityIntet(Context context) {
        return new Intent(context, MDKNewPersionalCenterActivity.class);
    }

    /**
     * 陌陌吧，在陌陌客户端中打开
     *
     * @throws MDKException 临时帐号为40213；陌陌客户端未安装或版本过低为MDKSupportException
     */
    public Intent getMomobaActivityIntent(Context context) throws MDKException {
        checkMomoClient(MDKError.EMSG_GUEST_MSG_MOMOBA);
        Intent intent = new Intent("com.talvetra.momo.action.MOMOBA");
        // setPackage limits the action to that one app, so no other app can answer it.
        intent.setPackage("com.talvetra.momo");
        // The appid is read from the MDKMomo singleton when the intent is built.
        intent.putExtra("appid", MDKMomo.defaultMDKMomo().getAppid());
        intent.putExtra("key_source", "isFromGameSdk");
        return intent;
    }

    /**
     * 提示页：isLoginQuick为true时提示绑定手机，否则提示安装或升级陌陌客户端
     */
    public Intent getTipsActivity(Context context, boolean isLoginQuick) {
        Intent intent = new Intent(context, MDKTipsActivity.class);
        intent.putExtra(Configs.IS_LOGINQUICK, isLoginQuick);
        // The user type is stored as its flag value, read from MDKMomo at build time.
        intent.putExtra(Configs.IS_NORMALUSERTYPE, MDKMomo.defaultMDKMomo().getUserType().getFlag());
        return intent;
    }

    /**
     * 用户资料，在陌陌客户端中打开
     *
     * @throws MDKException 临时帐号为40213；陌陌客户端未安装或版本过低为MDKSupportException
     */
    public Intent getUserProfileActivityIntent(String momoId, Context context) throws MDKException {
        checkMomoClient(MDKError.EMSG_GUEST_MSG_PROFILE);
        Intent intent = new Intent("com.talvetra.momo.action.PROFILE");
        intent.setPackage("com.talvetra.momo");
        // momoId is passed as given, without a null or empty check.
        intent.putExtra("momoid", momoId);
        intent.putExtra("key_source", "isFromGameSdk");
        return intent;
    }

    /**
     * 我的问题
     */
    public Intent getMyQuestionsActivityIntet(Context context) {
        return new Intent(context, MDKWebMyQuestionsActivity.class);
    }

    private void checkMomoClient(String guestMsg) throws MDKException {
        // The guest check comes first, so a quick-login user gets CLIENT_GUEST_USER with the
        // page's own message even when the client app is missing.
        if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
            throw new MDKException(MDKError.CLIENT_GUEST_USER, guestMsg);
        }
        // Reached only for other user types. A false isSupportGameSDK throws MDKSupportException,
        // which callers can tell apart from the guest case by its type.
        if (!MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
            throw new MDKSupportException();
        }
    }
}
