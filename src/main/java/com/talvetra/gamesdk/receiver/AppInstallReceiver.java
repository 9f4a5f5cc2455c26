/*
 * Watches package broadcasts for the "com.talvetra.gamesdk.wechat.pay" package and ignores
 * broadcasts for any other package. When that package is added or replaced, it deletes the
 * downloaded WechatPay.apk from Configs.WECHAT_APK_SAVE_PATH and then tells the optional listener
 * that installation happened.
 */
package com.talvetra.gamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.utils.FileUtils;

public class AppInstallReceiver extends BroadcastReceiver{

	private OnInstallState installListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The package name is the data URI's scheme-specific part, so "package:com.x" yields
		// "com.x".
		if(intent.getData().getSchemeSpecificPart().equals("com.talvetra.gamesdk.wechat.pay")){
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				FileUtils.deleteFile(Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk");
				// The listener is optional; without one, only the file deletion happens.
				if(installListener != null){
					installListener.installState(true);
				}
			}

			if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){

			}

			if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
				FileUtils.deleteFile(Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk");
				if(installListener != null){
					installListener.installState(true);
				}
			}
		}
	}

	/**
	 * Only one listener is held, so a later call replaces the earlier one and passing null stops
	 * notifications.
	 */
	public void setOnInstallStateListener(OnInstallState listener){
		this.installListener = listener;
	}

	public interface OnInstallState{
		void installState(boolean isInstalled);
	}

}
