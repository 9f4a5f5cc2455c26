/*
 * Builds the intent a bind screen hands back and broadcasts bind success; nothing is stored, and
 * sendBindSuccess reads the package name and context from SDKKit.defaultkit(), so the kit must
 * already hold a context when it runs.
 */
package com.talvetra.gamesdk.api;

import android.content.Intent;

import com.talvetra.gamesdk.contant.MDKConstant;

/**
 * 绑定页面的结果与广播
 */
public class WebUtil {

    /**
     * 绑定成功页面返回的数据，profile为用户资料json（MDKNewPersionalCenterActivity读取）
     */
    public static Intent getBindSuccess(String gender, String icon, String profile) {
        Intent intent = new Intent();
        intent.putExtra("gender", gender);
        intent.putExtra("icon", icon);
        intent.putExtra("profile", profile);
        return intent;
    }

    /**
     * 发送绑定成功广播，action为包名 + "." + MDKConstant.ACTION_BIND_SUCCESS
     */
    public static void sendBindSuccess() {
        Intent it = new Intent(SDKKit.defaultkit().getPackageName() + "." + MDKConstant.ACTION_BIND_SUCCESS);
        SDKKit.defaultkit().getContext().sendBroadcast(it);
    }
}
