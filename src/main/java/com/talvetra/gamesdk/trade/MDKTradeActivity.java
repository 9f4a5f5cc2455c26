/*
 * Shows the payment channels for one product and starts a payment on the one the player taps.
 * onCreate binds the views, builds the Product and PayerInfo from the intent, and requests pay
 * info. payInfoCallback then builds a PaymentManager, and refreshPayPage splits its payments into
 * a recommended channel (currentPayment) and the rest (payments). A tap runs startPayment, then
 * the sign request, then signCallback, payIfReady and payAsync. WeChat channels first pass through
 * a plugin check (requestPayPlugin, pluginDownloadCallback, checkPayPlugin, install broadcast,
 * installState), which carries the chosen channel in pendingPayType. Channel results return
 * through onActivityResult to the matching payment object; failures and cancels go to
 * TradeResultDispatcher.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.DownLoadAPKHttpManager;
import com.talvetra.gamesdk.http.manager.StatisticsLogHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.receiver.AppInstallReceiver;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for every channel row. It also implements OnInstallState so
 * the install receiver can resume a WeChat payment that was waiting for the plugin.
 */
public class MDKTradeActivity extends BaseTradeActivity implements View.OnClickListener, AppInstallReceiver.OnInstallState {

    // 获取商品id
    private String productId = null;
    /**
     * External trade number from the "key_trade_no" extra; may be null. It is forwarded unchanged
     * to the web-pay and friends pages.
     */
    private String tradeNo = null;
    Product product = null;
    PayerInfo payParams = null;
    /**
     * Channels shown in the "other" section, rebuilt by applyPaymentProvider on every refresh.
     * When the provider gives no recommended channel, the first entry is moved out of this list
     * into currentPayment.
     */
    private List<BasePayment> payments = new ArrayList<>();
    /**
     * Recommended channel; null means the recommend section and row are hidden.
     */
    private BasePayment currentPayment = null;

    /**
     * Stays null until the pay-info request succeeds, so refreshPayPage must not run before
     * payInfoCallback.doSucess.
     */
    PaymentManager paymentProvider = null;

    // activityName
    private TextView activityNameText = null;

    // 推荐支付名称
    private ImageView recommendIcon = null;
    private TextView recommendNameText = null;
    private TextView recommendTitleText = null;
    // 支付方式
    private LinearLayout aliPayLayout = null;
    private LinearLayout uppPayLayout = null;
    private LinearLayout morePayLayout = null;
    private LinearLayout friendPayLayout = null;
    private LinearLayout weChatPayLayout = null;
    private LinearLayout weChatFriendPayLayout = null;

    // 话费支付
    private LinearLayout callsPayLayout = null;
    private TextView callsPayText = null;
    // 支付方式文本
    private TextView uppPayText = null;
    private LinearLayout recommendPayLayout = null;// 推荐支付
    private TextView aliPayText = null;
    private TextView weChatPayText = null;
    private TextView weChatFriendPayText = null;

    private LinearLayout recommendLayout = null;
    private LinearLayout otherPayLayout = null;
    private TextView nullPayText = null;
    private AppInstallReceiver installReceiver;
    /**
     * Guards register/unregister so the receiver is never registered twice, and so
     * unregisterReceiver is called only after a registration.
     */
    private boolean receiverRegistered;
    /**
     * Channel code of the WeChat flow the player chose. It survives the async version query,
     * download and install, so the later callbacks know which payment to start. It stays -1 until
     * requestPayPlugin runs.
     */
    int pendingPayType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView so the layout is laid out fullscreen from the
        // start.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Layout and view ids are resolved by resource name at runtime through MResource, so
        // renaming a resource in the layout XML breaks these lookups silently.
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_trade"));
        MDKTrade.getInstance().setTradeType(1);

        // Order matters: views must exist before the pay-info request, whose callback refreshes
        // them. initData must also build product and payParams before initListeners passes them to
        // that request.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {

        activityNameText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_trade_activity_name"));

        recommendTitleText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_trade_recommand_name_tv"));

        recommendNameText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_trade_activity_recommend_name"));
        recommendIcon = (ImageView) findViewById(MResource.getIdByName(this, "id", "mdk_ic_recommend"));
        recommendPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_recommand_pay"));// 推荐支付

        aliPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_ali"));
        uppPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_upp"));
        morePayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_more"));
        callsPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_calls"));
        friendPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_friend"));
        weChatPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_weichat"));
        weChatFriendPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_wechat_friend"));
        callsPayText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_include_trade_calls_tv"));
        uppPayText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_include_trade_upp_tv"));
        aliPayText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_include_trade_alipay_tv"));
        weChatPayText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_include_trade_weichat_tv"));
        weChatFriendPayText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_include_trade_wehchat_friend_tv"));
        recommendLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_activity_recommend"));
        otherPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_activity_other"));
        nullPayText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_trade_null"));
    }

    private void initData() {

        productId = getIntent().getStringExtra("key_product_id");
        // A missing product id is reported as CLIENT_PAY_FAILED through TradeResultDispatcher,
        // with a message in the "trade_error_msg" extra.
        if (StringUtils.isEmpty(productId)) {
            Intent intent = new Intent();
            intent.putExtra("trade_error_msg", "参数错误,道具ID为空");
            TradeResultDispatcher.getInstance().dispatchPayFail(MDKTradeCode.CLIENT_PAY_FAILED, intent, this);
        }
        tradeNo = getIntent().getStringExtra("key_trade_no");
        product = new Product(productId);
        // The trade number overwrites extendNumber only when it is non-empty; otherwise the
        // Product keeps whatever value its constructor gave.
        if (!StringUtils.isEmpty(tradeNo)) {
            product.extendNumber = tradeNo;
        }
        payParams = new PayerInfo();
    }

    private void initListeners() {
        try {
            // Starts the asynchronous pay-info request behind a progress message. An MDKException
            // is only printed, which leaves the page without channels.
            new PayTradeManager().getPayInfo(this, payInfoCallback, "获取支付信息,请稍等...", product, payParams);
        } catch (MDKException e) {
            e.printStackTrace();
        }

        // All rows share this activity as listener; onClick tells them apart by comparing view
        // references.
        recommendPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        uppPayLayout.setOnClickListener(this);
        morePayLayout.setOnClickListener(this);
        callsPayLayout.setOnClickListener(this);
        friendPayLayout.setOnClickListener(this);
        weChatPayLayout.setOnClickListener(this);
        weChatFriendPayLayout.setOnClickListener(this);
    }

    private void refreshPayPage() {

        // Must come first: it fills payments and currentPayment, which the icon, product and
        // section refreshes below all read.
        applyPaymentProvider(paymentProvider);

        // A more-pay URL that is empty or exactly "-1" hides the "more" row; any other value shows
        // it.
        if (StringUtils.isEmpty(product.morePayUrl) || product.morePayUrl.equals("-1")) {
            morePayLayout.setVisibility(View.GONE);
        } else {
            morePayLayout.setVisibility(View.VISIBLE);
        }

        // Only the values 1 (hide) and 2 (show) change the friend row; any other value leaves its
        // current visibility untouched.
        if (product.iep_switch == 1) {
            friendPayLayout.setVisibility(View.GONE);
        } else if (product.iep_switch == 2) {
            friendPayLayout.setVisibility(View.VISIBLE);
        }

        refreshPaymentIcons();
        refreshProductInfo();
        // Runs last because it reads the visibilities of the more and friend rows that were set
        // above.
        refreshSectionVisibility();
    }

    private void refreshSectionVisibility() {

        // 推荐渠道不存在，则隐藏推荐UI
        if (null == currentPayment) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
        }

        // The other section is hidden only when all three hold: no remaining channels, no more-pay
        // row and no friend row. For example, the provider offers only Alipay with no
        // recommendation, morePayUrl is "-1" and iep_switch is 1. Alipay moves to currentPayment,
        // payments is empty, and only the recommend section stays visible.
        if (StringUtils.isNullOrEmpty(payments) && morePayLayout.getVisibility() == View.GONE && friendPayLayout.getVisibility() == View.GONE) {
            otherPayLayout.setVisibility(View.GONE);
        } else {
            otherPayLayout.setVisibility(View.VISIBLE);
        }

        // The "no payment" text appears only when both sections ended up hidden.
        if (recommendLayout.getVisibility() == View.GONE && otherPayLayout.getVisibility() == View.GONE) {
            nullPayText.setVisibility(View.VISIBLE);
        } else {
            nullPayText.setVisibility(View.GONE);
        }
    }

    private void refreshProductInfo() {
        refreshRecommendView();
    }

    private void refreshRecommendView() {
        // Both the tappable row and its title are hidden together, so an empty recommendation
        // cannot be clicked.
        if (null == currentPayment) {
            recommendPayLayout.setVisibility(View.GONE);
            recommendTitleText.setVisibility(View.GONE);

        } else {
            recommendPayLayout.setVisibility(View.VISIBLE);
            recommendTitleText.setVisibility(View.VISIBLE);
            recommendNameText.setText(currentPayment.getDisplayStr());
        }
        // The product name is shown whether or not a recommendation exists.
        activityNameText.setText(product.productName);
    }

    private void refreshPaymentIcons() {
        if (currentPayment != null) {
            // The icon is chosen by runtime type; any payment type not listed here falls back to
            // the Alipay drawable.
            if (currentPayment instanceof TradeAlipayHelper) {
                recommendIcon.setImageResource(MResource.getIdByName(this, "drawable", "mdk_ic_alipay"));
            } else if (currentPayment instanceof UPPay) {
                recommendIcon.setImageResource(MResource.getIdByName(this, "drawable", "mdk_ic_upp"));
            } else if (currentPayment instanceof WechatPayHelper) {
                recommendIcon.setImageResource(MResource.getIdByName(this, "drawable", "mdk_ic_wechat_pay"));
            } else {
                recommendIcon.setImageResource(MResource.getIdByName(this, "drawable", "mdk_ic_alipay"));
            }
            recommendNameText.setText(currentPayment.getDisplayStr());
        }

        // Rows are only ever made visible here, never hidden. A channel missing from the list
        // therefore keeps whatever visibility the layout gave its row.
        for (int i = 0; i < payments.size(); i++) {
            updateChannelView(payments.get(i));
        }
    }

    private void updateChannelView(BasePayment payment) {
        if (payment instanceof TradeAlipayHelper) {
            bindChannelView(aliPayText, payment, aliPayLayout);
        } else if (payment instanceof UPPay) {
            bindChannelView(uppPayText, payment, uppPayLayout);
        } else if (payment instanceof WechatPayHelper) {
            // The WeChat row is shown only when the com.tencent.mm package is installed. Types
            // other than the four listed get no row.
            if (PackageUtils.isPkgInstalled(MDKTradeActivity.this, "com.tencent.mm"))
                bindChannelView(weChatPayText, payment, weChatPayLayout);
        } else if (payment instanceof WechatFriendPay) {
            bindChannelView(weChatFriendPayText, payment, weChatFriendPayLayout);
        }
    }

    private void bindChannelView(TextView nameText, BasePayment payment, LinearLayout channelLayout) {
        nameText.setText(payment.getDisplayStr());
        channelLayout.setVisibility(View.VISIBLE);
    }

    private void applyPaymentProvider(PaymentManager provider) {
        // The list is cleared and then refilled, so calling refreshPayPage again does not
        // duplicate channels.
        payments.clear();

        for (BasePayment payment : provider.getAvailablePayments()) {
            payments.add(payment);
        }

        currentPayment = provider.getRecommendedPayment();
        // Fallback when the provider recommends nothing. For example, available [Alipay, UPPay]
        // gives currentPayment Alipay and payments [UPPay], so the first channel is never shown
        // twice.
        if (currentPayment == null && payments != null && payments.size() > 0) {
            currentPayment = payments.get(0);
            payments.remove(0);
        }
        MoMoLog.d(payments.size() + "=========");
    }

    private void openWebPay() {
        // Hands the product and trade identifiers to MDKWebPayActivity, then closes this page
        // through finishPayPage.
        Intent intent = new Intent(this, MDKWebPayActivity.class);
        intent.putExtra("key_app_id", product.app_id);
        intent.putExtra("key_pay_url", product.morePayUrl);
        intent.putExtra("key_product_id", product.productId);
        intent.putExtra("key_trade_no", tradeNo);
        intent.putExtra("key_pay_bin_account", product.pay_bind_account);

        MoMoLog.i("外部交易号为=" + tradeNo);
        MoMoLog.i("mProduct.morePayUrl=" + product.morePayUrl);
        startActivity(intent);
        finishPayPage();
    }

    private void payAsync(BasePayment payment) {
        // Payments that do not need an async call pay directly. The others go through
        // PayTradeManager, whose callback only reacts to failure with a toast.
        if (!payment.isNeedAsync()) {
            payment.pay();
            return;
        }
        try {
            new PayTradeManager().pay(this, payAsyncCallback, "正在支付...", payment);
        } catch (MDKException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MDKMomo.REQUEST_AUHT:// 绑定账号
                if (resultCode == Activity.RESULT_OK) {
                    // Only a RESULT_OK from the account-binding screen passes its data on; other
                    // result codes are ignored.
                    bindAccountDialog.bindWithToken(data, this);
                }
                break;
            // Request code 155 is handled only together with result code 1088. The
            // "wechat_pay_result" extra then maps "0" to success, "-1" to failure and "-2" to a
            // cancel dispatch; any other value is ignored.
            case 155: {
                if (resultCode == 1088) {
                    MoMoLog.i("微信支付回调成功。");
                    WechatPayHelper weixinPay = null;
                    for (BasePayment payment : payments) {
                        if (payment instanceof WechatPayHelper) {
                            weixinPay = (WechatPayHelper) payment;
                        }
                    }
                    if (currentPayment instanceof WechatPayHelper) {
                        weixinPay = (WechatPayHelper) currentPayment;
                    }
                    // A null result intent is reported as a failure on the selected helper instead
                    // of being read.
                    if (data == null) {
                        weixinPay.onPayFailed("微信支付返回数据为空");
                        return;
                    }

                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("wechat_pay_result");
                    MoMoLog.i("微信支付返回的结果为" + " = " + result);

                    if (result.equalsIgnoreCase("0")) {
                        weixinPay.onPaySuccess();
                    } else if (result.equalsIgnoreCase("-1")) {
                        weixinPay.onPayFailed("微信支付失败");
                    } else if (result.equalsIgnoreCase("-2")) {
                        TradeResultDispatcher.getInstance().dispatchPayCancel(this, null, null);
                    }
                }
                break;
            }
            // Request code 156 is handled only together with result code 1089 and reads
            // "wechat_share_result". Unlike the 155 branch, a value other than "0", "-1" or "-2"
            // is reported through onPayUnknown.
            case 156:
                if (resultCode == 1089) {
                    MoMoLog.i("微信支付回调成功。");
                    WechatFriendPay weixinPay = null;
                    for (BasePayment payment : payments) {
                        if (payment instanceof WechatFriendPay) {
                            weixinPay = (WechatFriendPay) payment;
                        }
                    }
                    if (currentPayment instanceof WechatFriendPay) {
                        weixinPay = (WechatFriendPay) currentPayment;
                    }
                    if (data == null) {
                        weixinPay.onPayFailed("微信好友代付返回数据为空");
                        return;
                    }
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("wechat_share_result");
                    MoMoLog.i("微信好友代付返回的结果为" + " = " + result);
                    if (result.equalsIgnoreCase("0")) {
                        weixinPay.onPaySuccess();
                    } else if (result.equalsIgnoreCase("-2")) {
                        TradeResultDispatcher.getInstance().dispatchPayCancel(this, null, null);
                    } else if (result.equalsIgnoreCase("-1")) {
                        weixinPay.onPayFailed("微信好友代付失败");
                    } else {
                        weixinPay.onPayUnknown();
                    }
                }

                // Logged for every result code under request 156, including codes that skipped the
                // handling above.
                MoMoLog.i("微信好友代付返回结果");

                break;
            // Every request code not matched above is treated as a UnionPay result. Its
            // "pay_result" extra maps "success", "fail" and "cancel" case-insensitively; other
            // values are ignored.
            default: {
                MoMoLog.i("银联支付结果结束开始");
                UPPay upPay = null;
                for (BasePayment payment : payments) {
                    if (payment instanceof UPPay) {
                        upPay = (UPPay) payment;
                    }
                }
                if (currentPayment instanceof UPPay) {
                    upPay = (UPPay) currentPayment;
                }
                if (data == null) {
                    upPay.onPayFailed("银联支付返回数据为空");
                    return;
                }
                Bundle bundle = data.getExtras();
                String payResult = bundle.getString("pay_result");
                MoMoLog.i("银联支付返回的结果为" + " = " + payResult);
                if (payResult.equalsIgnoreCase("success")) {
                    upPay.onPaySuccess();
                } else if (payResult.equalsIgnoreCase("fail")) {
                    upPay.onPayFailed("银联返回支付失败");
                } else if (payResult.equalsIgnoreCase("cancel")) {
                    TradeResultDispatcher.getInstance().dispatchPayCancel(this, null, null);
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startPayment(BasePayment payment) {

        // A null payment, which means the tapped channel was not found, is silently ignored. The
        // statistics upload happens before the sign request.
        if (payment != null) {
            uploadPayStatistics(payment);
            try {
                // stopProcessing runs before signing. This matters because payIfReady later skips
                // a payment whose isProcessing or isDone is true.
                payment.stopProcessing();
                new PayTradeManager().getSign(this, signCallback, "获取支付信息...", payment);
            } catch (MDKException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first payment in the given list whose type matches the channel code, or null. It
     * searches only that list, so a recommended channel already moved into currentPayment is not
     * found here.
     */
    private BasePayment findPaymentByChannel(int payChannel, List<BasePayment> payments) {
        BasePayment payment = null;
        for (BasePayment p : payments) {
            if ((p instanceof TradeAlipayHelper && payChannel == MDKTradeCode.AliPay) || (p instanceof UPPay && payChannel == MDKTradeCode.UPPay) || (p instanceof WechatPayHelper && payChannel == MDKTradeCode.WechatPay) || (p instanceof WechatFriendPay && payChannel == MDKTradeCode.WechatFriendPay)) {
                payment = p;
                break;
            }
        }
        return payment;
    }

    @Override
    public void onClick(View v) {
        if (v == recommendPayLayout) {
            // WeChat and WeChat friend pay must pass the plugin check before signing; every other
            // recommended channel goes straight to startPayment.
            if (currentPayment instanceof WechatPayHelper) {
                requestPayPlugin(MDKTradeCode.WechatPay);
            } else if (currentPayment instanceof WechatFriendPay) {
                requestPayPlugin(MDKTradeCode.WechatFriendPay);
            } else {
                startPayment(currentPayment);
            }


        } else if (v == aliPayLayout) {

            startPayment(findPaymentByChannel(MDKTradeCode.AliPay, payments));

        } else if (v == uppPayLayout) {
            MoMoLog.i("点击银联支付");

            startPayment(findPaymentByChannel(MDKTradeCode.UPPay, payments));

        } else if (v == morePayLayout) {// 其他支付方式
            openWebPay();

        } else if (v == friendPayLayout) {
            // The friend-pay flow logs its own statistics here because uploadPayStatistics has no
            // branch for it. It then leaves this page.
            new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "friendpay");
            openFriendsPage();

        } else if (v == weChatPayLayout) {
            requestPayPlugin(MDKTradeCode.WechatPay);

        } else if (v == weChatFriendPayLayout) {
            new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "wechat_friendpay");
            requestPayPlugin(MDKTradeCode.WechatFriendPay);

        }
    }


    private void requestPayPlugin(int payType) {
        // The channel code is stored first because the result of the version query arrives
        // asynchronously in pluginDownloadCallback.
        pendingPayType = payType;
        int payAppVersion = PackageUtils.getAppVersionCode(MDKTradeActivity.this, "com.talvetra.gamesdk.wechat.pay");

        // Sends the installed plugin's version code to the server as a string; the reply decides
        // between installing, updating and paying.
        new DownLoadAPKHttpManager().getDownloadUrl(MDKTradeActivity.this, payAppVersion + "", pluginDownloadCallback, true);
    }

    private void checkPayPlugin(int payType) {


        // If the plugin is missing, the bundled WechatPay.apk is copied from assets and installed.
        // The receiver is registered first so installState can resume the pending payment.
        if (!PackageUtils.isPkgInstalled(MDKTradeActivity.this, "com.talvetra.gamesdk.wechat.pay")) {
            boolean success = FileUtils.copyApkFromAssets(MDKTradeActivity.this, "WechatPay.apk", Configs.WECHAT_APK_SAVE_PATH);
            if (success) {
                registerInstallReceiver();
                PackageUtils.installNormal(MDKTradeActivity.this.getApplicationContext(), Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk");
            } else {
                MoMoLog.w("支付APK未找到");
            }
        } else {
            MoMoLog.i("WechatPay.apk 已安装。");
            int payAppVersion = PackageUtils.getAppVersionCode(MDKTradeActivity.this, "com.talvetra.gamesdk.wechat.pay");
            MoMoLog.i("不需要更新支付APK payAppVersion = " + payAppVersion);
            int versionCodeAsstes = 0;
            String versionCodeAssetsStr = SDKKit.getFromAssets(MDKTradeActivity.this, "version_info.txt");
            // An empty or missing version_info.txt counts as version 0, which means an installed
            // plugin is never treated as outdated.
            if (!StringUtils.isEmpty(versionCodeAssetsStr))
                versionCodeAsstes = Integer.valueOf(versionCodeAssetsStr);

            MoMoLog.i("不需要更新支付APK versionCodeAsstes =" + versionCodeAsstes);
            // The plugin is reinstalled from assets only when the installed version is lower than
            // the bundled one. For example, installed 3 with assets "5" reinstalls, while
            // installed 5 goes straight to startPayByType.
            if (payAppVersion < versionCodeAsstes) {
                boolean success = FileUtils.copyApkFromAssets(MDKTradeActivity.this, "WechatPay.apk", Configs.WECHAT_APK_SAVE_PATH);
                if (success) {
                    registerInstallReceiver();
                    PackageUtils.installNormal(MDKTradeActivity.this.getApplicationContext(), Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk");
                } else {
                    MoMoLog.w("支付APK未找到");
                }
            } else {
                startPayByType(payType);
            }
        }
    }

    /**
     * Handles the server's reply to the plugin version query; the payment continues only through
     * doSucess.
     */
    HttpCallBack<Object> pluginDownloadCallback = new HttpCallBack<Object>() {
        @Override
        public void doSucess(Object o, String... args) {
            // An empty first argument means no update is offered, so the local check in
            // checkPayPlugin decides instead.
            if (!StringUtils.isEmpty(args[0])) {
                // response is "downloadUrl|versionCode"
                String[] result = args[0].split("\\|");
                final String downloadUrl = result[0];
                // The server version is compared with the bundled one. For example, a reply of
                // "url|4" with assets "5" installs the APK at the save path, while assets "3" asks
                // the player through the update dialog.
                int versionCode = Integer.valueOf(result[1]);
                int versionCodeAsstes = 0;
                String versionCodeAssetsStr = SDKKit.getFromAssets(MDKTradeActivity.this, "version_info.txt");
                if (!StringUtils.isEmpty(versionCodeAssetsStr))
                    versionCodeAsstes = Integer.valueOf(versionCodeAssetsStr);

                if (versionCode <= versionCodeAsstes) {
                    registerInstallReceiver();
                    PackageUtils.installNormal(MDKTradeActivity.this.getApplicationContext(), Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk");
                } else {
                    showUpdateDialog(downloadUrl, pendingPayType);
                }
            } else {
                MoMoLog.i("不需要更新支付APK");
                checkPayPlugin(pendingPayType);
            }
        }

        @Override
        public void doFailure(Exception error, int errorCode) {


        }

        @Override
        public void doCancel() {

        }
    };

    private void showUpdateDialog(final String downloadUrl, final int payType) {
        MAlertDialog mAlertDialog = new MAlertDialog(MDKTradeActivity.this);
        // Confirm installs or downloads the plugin; cancel ends the trade as CLIENT_PAY_FAILED
        // with a message.
        mAlertDialog.customViewDialog("陌陌微信支付插件需要更新，大约400kb，请及时更新。");
        mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

            @Override
            public void onConfirmListener() {
                // The receiver is registered before either path, so an install that finishes after
                // a download also triggers installState.
                registerInstallReceiver();
                String apkPath = Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk";
                // An APK already at the save path is installed directly; otherwise it is
                // downloaded into that directory.
                if (FileUtils.fileIsExists(apkPath)) {
                    PackageUtils.installNormal(MDKTradeActivity.this.getApplicationContext(), apkPath);
                } else {
                    new DownLoadAPKHttpManager().downloadApk(MDKTradeActivity.this, downloadUrl, Configs.WECHAT_APK_SAVE_PATH, true);
                }
            }
        });

        mAlertDialog.setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

            @Override
            public void onCancelListener() {
                Intent intent = new Intent();
                intent.putExtra("trade_error_msg", "微信支付APK没有更新，支付失败");
                TradeResultDispatcher.getInstance().dispatchPayFail(MDKTradeCode.CLIENT_PAY_FAILED, intent, MDKTradeActivity.this);
            }
        });

    }

    @Override
    public void installState(boolean isInstall) {
        // Only a completed install unregisters the receiver and resumes the stored channel;
        // otherwise the receiver stays registered and only a warning is logged.
        if (isInstall) {
            unregisterInstallReceiver();
            startPayByType(pendingPayType);
        } else {
            MoMoLog.w("获取支付信息失败!");
        }
    }

    private void startPayByType(int payType) {
        MoMoLog.i("获取微信支付签名");
        // Prefers currentPayment when its type matches the requested channel, because
        // findPaymentByChannel only searches payments.
        if ((payType == MDKTradeCode.WechatFriendPay && currentPayment instanceof WechatFriendPay) || (payType == MDKTradeCode.WechatPay && currentPayment instanceof WechatPayHelper)) {
            startPayment(currentPayment);
        } else {
            startPayment(findPaymentByChannel(payType, payments));
        }

    }

    private void openFriendsPage() {
        // The friends page receives the app, product and trade identifiers under its own extra
        // keys, and this page then closes.
        Intent intent = new Intent(this, MDKFrinedsListActivity.class);
        intent.putExtra("appid", product.app_id);
        intent.putExtra("productid", product.productId);
        intent.putExtra("app_trade_no", tradeNo);
        MoMoLog.i("外部交易号为=" + tradeNo);
        startActivity(intent);
        finishPayPage();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving with back is reported to the dispatcher as a cancel before the activity
        // finishes.
        TradeResultDispatcher.getInstance().dispatchPayCancel(this, null, null);
        super.onBackPressed();
    }

    private void registerInstallReceiver() {
        if (!receiverRegistered) {
            installReceiver = new AppInstallReceiver();
            installReceiver.setOnInstallStateListener(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction("android.intent.action.PACKAGE_CHANGE");
            // The "package" data scheme is required; without it, package added, replaced and
            // removed broadcasts would not match this filter.
            intentFilter.addDataScheme("package");
            MDKTradeActivity.this.registerReceiver(installReceiver, intentFilter);
            receiverRegistered = true;
            MoMoLog.i("注册广播成功");
        }
    }

    //取消广播
    private void unregisterInstallReceiver() {
        // Unregisters only a receiver registered here and clears the flag, so the next plugin
        // install can register again.
        if (receiverRegistered) {
            if (installReceiver != null) {
                MDKTradeActivity.this.unregisterReceiver(installReceiver);
                receiverRegistered = false;
                MoMoLog.i("注销广播成功");
            } else {
                MoMoLog.w("广播为null");
            }
        } else {
            MoMoLog.i("广播未注册，不需要注销");
        }
    }

    HttpCallBack<Object> payInfoCallback = new HttpCallBack<Object>() {
        @Override
        public void doSucess(Object o, String... args) {
            // The provider is built from the same product and payParams that were passed to
            // getPayInfo, and the page is redrawn from it.
            paymentProvider = new PaymentManager(product, payParams, MDKTradeActivity.this);
            refreshPayPage();
        }

        @Override
        public void doFailure(Exception e, int errCode) {
            // An MDKException with a positive error code keeps that code, while any other
            // exception reports CLIENT_UNKNOWN. For example, an MDKException with code 0 reports
            // CLIENT_UNKNOWN but still carries its own message.
            int resultCode = MDKError.CLIENT_UNKNOWN;
            String errorMsg = "获取支付信息失败";
            if (e instanceof MDKException) {
                MDKException mdkException = (MDKException) e;
                if (mdkException.getErrorCode() > 0) {
                    resultCode = mdkException.getErrorCode();
                }

                errorMsg = e.getMessage();
            }

            Intent intent = new Intent();
            intent.putExtra("trade_error_msg", errorMsg);
            TradeResultDispatcher.getInstance().dispatchPayFail(resultCode, intent, MDKTradeActivity.this);
            e.printStackTrace();
        }

        @Override
        public void doCancel() {

        }
    };

    private void payIfReady(BasePayment payment) {
        // Starts the payment only if it is neither running nor finished, which keeps a repeated
        // sign callback from paying twice.
        if (!payment.isProcessing() && !payment.isDone()) {
            payAsync(payment);
        }
    }

    /**
     * Receives the payment after the sign request. On success it is passed to payIfReady; on
     * failure the callback's error code and the message go to TradeResultDispatcher.
     */
    HttpCallBack<BasePayment> signCallback = new HttpCallBack<BasePayment>() {

        @Override
        public void doSucess(BasePayment result, String... str) {
            handleCallback(result, str);
        }

        public void handleCallback(BasePayment payment, String... string) {

            payIfReady(payment);
        }

        @Override
        public void doFailure(Exception error, int errCode) {
            Intent intent = new Intent();
            if (error instanceof MDKException) {
                intent.putExtra("trade_error_msg", error.getMessage());
            } else {
                // Exceptions other than MDKException get a generic signature-error message.
                intent.putExtra("trade_error_msg", "签名异常");
            }

            TradeResultDispatcher.getInstance().dispatchPayFail(errCode, intent, MDKTradeActivity.this);
        }

        @Override
        public void doCancel() {

        }
    };

    /**
     * Reacts only to failure with a toast; success and cancel do nothing here.
     */
    HttpCallBack<Object> payAsyncCallback = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object o, String... str) {

        }

        @Override
        public void doFailure(Exception e, int errCode) {
            Toast.makeText(MDKTradeActivity.this, "支付失败...", Toast.LENGTH_LONG).show();
        }

        @Override
        public void doCancel() {

        }
    };

    /**
     * Sends one statistics entry per channel type before signing. Types other than the three
     * listed send nothing from here.
     */
    private void uploadPayStatistics(BasePayment payment) {

        if (payment instanceof TradeAlipayHelper) { // 支付宝
            new StatisticsLogHttpManager().uploadStatisLog(
                    MDKTradeActivity.this,
                    true,
                    "6",
                    "3", "alipay_wireless");
        } else if (payment instanceof UPPay) { // 银联支付

            new StatisticsLogHttpManager().uploadStatisLog(
                    MDKTradeActivity.this,
                    true,
                    "6",
                    "3", "unionpay");
        } else if (payment instanceof WechatPayHelper) { // 微信支付
            new StatisticsLogHttpManager().uploadStatisLog(
                    MDKTradeActivity.this,
                    true,
                    "6",
                    "3", "wechat");
        }
    }
}
