/*
 * Gets the payment plugin ready and then runs the payment. payIfNotDone stores the payment and
 * sends the installed plugin's version code to the server. payCallback then either shows an update
 * dialog when a download URL comes back, or makes sure the plugin is installed, copying the
 * bundled APK from assets and installing it if it is missing. Before any install, a package
 * broadcast receiver is registered, and installState(true) unregisters it and calls startPay. The
 * Activity result with request code 155 goes to handlePayResult, which turns the plugin's result
 * string into success, failure or cancel. Every failed step ends in
 * TradeResultDispatcher.dispatchPayFail.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.DownLoadAPKHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.receiver.AppInstallReceiver;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;

/**
 * 微信快捷支付、APK检查更新、WXPAY插件调起等
 */
class WechatQuickPayPresenter extends BaseTrade implements AppInstallReceiver.OnInstallState {


    /**
     * Created on first registration; receiverRegistered keeps it from being registered twice, and
     * keeps unregisterReceiver from being called on a receiver that is not registered, which
     * Android rejects with IllegalArgumentException.
     */
    private AppInstallReceiver installReceiver;
    private boolean receiverRegistered;
    /**
     * Set by payIfNotDone and read by installState, ensurePayApp and handlePayResult;
     * handlePayResult does nothing while it is null.
     */
    private BasePayment payment;


    public WechatQuickPayPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Only stores the method; the payment starts later from ensurePayApp or installState, after
     * the version check answers through payCallback.
     */
    public void payIfNotDone(BasePayment method) {
        this.payment = method;
        checkPayAppVersion();
    }

    /**
     * 检查支付APK是否需要更新
     */
    private void checkPayAppVersion() {
        int versionCode = PackageUtils.getAppVersionCode(activity,
                "com.talvetra.gamesdk.wechat.pay");
        new DownLoadAPKHttpManager().getDownloadUrl(activity,
                versionCode + "", payCallback, true);
    }

    /**
     * 确保支付APK被安装
     */
    private void ensurePayApp() {
        if (!PackageUtils.isPkgInstalled(activity,
                "com.talvetra.gamesdk.wechat.pay")) {
            // 复制APK
            if (FileUtils.copyApkFromAssets(activity,
                    "WechatPay.apk",
                    Configs.WECHAT_APK_SAVE_PATH)) {
                // Registered before the install starts, so the broadcast for the new package
                // reaches installState, which then resumes the payment.
                registerInstallReceiver();
                // 安装
                PackageUtils.installNormal(activity,
                        Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk");
            } else {
                // 没有assets 目录没有apk
                MoMoLog.w("支付APK未找到");
                Intent data = new Intent();
                data.putExtra("trade_error_msg", "微信支付插件未找到，支付失败");
                // The flow ends here with no retry; the payment is reported as failed.
                TradeResultDispatcher.getInstance().dispatchPayFail(MDKTradeCode.CLIENT_PAY_FAILED, data, activity);
            }
        } else {
            MoMoLog.i("WechatPay.apk 已安装。");
            startPay(payment);
        }
    }

    /**
     * 显示WXPAY更新提示对话框
     *
     * @param downloadUrl 新版支付APK的下载地址
     */
    private void showUpdateDialog(final String downloadUrl) {
        final MAlertDialog updateDialog = new MAlertDialog(activity);
        updateDialog.setCancelable(false);
        updateDialog.customViewDialog("陌陌微信支付插件需要更新，大约400kb，请及时更新。");
        updateDialog
                .setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

                    @Override
                    public void onConfirmListener() {
                        // Registered before both branches, so installing either the saved file or
                        // the downloaded one leads back to installState.
                        registerInstallReceiver();
                        String path = Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk";
                        // ensurePayApp copies the bundled APK to this same path, so a file left
                        // from that copy or from an earlier download is installed instead of
                        // downloading again.
                        if (FileUtils.fileIsExists(path)) {
                            PackageUtils.installNormal(activity, path);
                        } else {
                            // 下载最新APK
                            new DownLoadAPKHttpManager().downloadApk(activity,
                                    downloadUrl, Configs.WECHAT_APK_SAVE_PATH,
                                    true);
                        }
                    }

                });
        updateDialog
                .setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

                    @Override
                    public void onCancelListener() {
                        // Declining the update is reported as a payment failure, not as a cancel.
                        Intent data = new Intent();
                        data.putExtra("trade_error_msg", "微信支付APK没有更新，支付失败");
                        TradeResultDispatcher.getInstance().dispatchPayFail(
                                MDKTradeCode.CLIENT_PAY_FAILED, data, activity);
                    }
                });
    }

    @Override
    public void installState(boolean state) {
        if (state) {
            // The receiver is removed before startPay so later package events cannot start the
            // payment again; on false it stays registered and the payment stays pending.
            unregisterInstallReceiver();
            startPay(payment);
        } else {
            MoMoLog.w("获取支付信息失败!");
        }
    }

    /**
     * 注册安装WXPAY插件广播监听器
     */
    private void registerInstallReceiver() {
        if (!receiverRegistered) {
            installReceiver = new AppInstallReceiver();
            installReceiver.setOnInstallStateListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REPLACED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            filter.addAction("android.intent.action.PACKAGE_CHANGED");
            // Package broadcasts carry a package: data URI, and a filter without this scheme would
            // match none of them.
            filter.addDataScheme("package");
            activity.registerReceiver(installReceiver, filter);
            receiverRegistered = true;
            MoMoLog.i("注册广播成功");
        }
    }

    /**
     * 注销安装wxpay插件广播监听器
     */
    void unregisterInstallReceiver() {
        if (receiverRegistered) {
            if (installReceiver != null) {
                activity.unregisterReceiver(installReceiver);
                receiverRegistered = false;
                MoMoLog.i("注销广播成功");
            } else {
                MoMoLog.w("广播为null");
            }
        } else {
            MoMoLog.i("广播未注册，不需要注销");
        }
    }

    /**
     * The host Activity passes its results here; only request code 155, sent by
     * WechatPayHelper.pay, with result code 1088 is handled, and any other pair is ignored.
     */
    public void handlePayResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 155:
                if (resultCode == 1088) {
                    if (payment == null) {
                        return;
                    }
                    if (payment instanceof WechatPayHelper) {
                        payment = (WechatPayHelper) payment;
                    }
                    MoMoLog.i("微信支付回调成功。");
                    if (data == null) {
                        payment.onPayFailed("微信支付返回数据为空");
                    } else {
                        // "0" calls onPaySuccess, "-1" calls onPayFailed, and "-2" dispatches a
                        // cancel; any other value dispatches nothing.
                        String result = data.getExtras().getString(
                                "wechat_pay_result");
                        MoMoLog.i("微信支付返回的结果为 = " + result);
                        if (result.equalsIgnoreCase("0")) {
                            payment.onPaySuccess();
                        } else if (result.equalsIgnoreCase("-1")) {
                            // 失败
                            payment.onPayFailed("微信支付失败");

                        } else if (result.equalsIgnoreCase("-2")) {
                            // 用户取消
                            TradeResultDispatcher.getInstance().dispatchPayCancel(activity, null, null);
                        }
                    }
                }
                break;
        }
    }

    HttpCallBack<Object> payCallback = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object obj, String... value) {

            // value[0] holds the download URL; an empty one means no update is needed and the flow
            // goes to ensurePayApp.
            String downloadUrl = value[0];
            if (!StringUtils.isEmpty(downloadUrl)) {
                // 需要更新
                showUpdateDialog(downloadUrl);
            } else {
                MoMoLog.i("不需要更新支付APK");
                // 无需更新，确保支付APK已安装
                ensurePayApp();
            }
        }

        @Override
        public void doFailure(Exception e, int errorCode) {
            Intent data = new Intent();
            data.putExtra("trade_error_msg", e.getMessage());
            // The server error code and the exception message are passed on unchanged.
            TradeResultDispatcher.getInstance().dispatchPayFail(errorCode, data, activity);
        }

        @Override
        public void doCancel() {
            TradeResultDispatcher.getInstance().dispatchPayCancel(activity,
                    null, null);
        }
    };

}
