/*
 * Starts the SDK's payment screens through one process-wide instance that keeps the caller's
 * context and result callback between calls. gotoPay either opens the normal payment activity at
 * once or, for the quick-charge flag, runs PayIntentTask. That task asks the server through
 * PayIntentApi whether a payment page may open and passes the resulting Intent or error to
 * defaultListener. On error, defaultListener may show a dialog that offers the normal payment
 * page, built from the Product that PayIntentApi kept from the last request. gotoQuickPay,
 * getCMWhiteList and gotoBuyVIP are separate entry points: they open the quick-pay activities,
 * request a whitelist address, or send an external view intent.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.Callback;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.CMWhiteListHttpManager;
import com.talvetra.gamesdk.http.manager.StatisticsLogHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能：充值接口
 */
public class MDKTrade {
    /**
     * Starts at 1 and is only read or written through the protected accessors below.
     */
    private int tradeType = 1;
    /**
     * Set by gotoPay and read later by defaultListener, so a later gotoPay on the shared instance
     * replaces the context that a running quick-charge request will use.
     */
    private Context context;
    /**
     * Shared by all entry points: each gotoPay or gotoQuickPay replaces it, and defaultListener
     * and the retry dialog read it.
     */
    private TradeIntentCallBack tradeCallBack;
    /**
     * The running PayIntentTask reads this field when it finishes, not when it starts, so a newer
     * getIntent call redirects results of a task already running.
     */
    private TradeListener listener;
    /**
     * Created by the first whitelist request that passes the checks and reused by every later one.
     */
    private CMWhiteListHttpManager whiteListManager;

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and
     * class initialization guarantees that happens once.
     */
    private static class TradeInstanceHolder {
        private static final MDKTrade instance = new MDKTrade();
    }

    protected int getTradeType() {
        return tradeType;
    }

    // 快充是否成功的监听
    private TradeListener defaultListener = new TradeListener() {
        @Override
        public void onIntentReady(Intent intent) {
            // Starts the Intent with the context stored by gotoPay; PayIntentTask calls this only
            // when the server allows the normal payment page.
            context.startActivity(intent);
        }

        @Override
        public void onError(Exception e) {
            // The dialog appears only when the last server reply set redirect_to_common_pay_switch
            // to 2 and the stored context is an Activity; every other case, including no Product
            // yet, goes to doFail with CLIENT_PAY_FAILED.
            if (PayIntentApi.getInstance().getProduct() != null && PayIntentApi.getInstance().getProduct().redirect_comm_switch == 2
                    && context instanceof Activity) {
                new StatisticsLogHttpManager().uploadStatisLog(context, true, "2", "3", "page_type", "8");
                showTryOtherPayDialog((Activity) context);
            } else if (tradeCallBack != null) {
                tradeCallBack.doFail(MDKTradeCode.CLIENT_PAY_FAILED, "快捷支付跳转失败", context);
            }
        }
    };

    public static MDKTrade getInstance() {
        return TradeInstanceHolder.instance;
    }

    /**
     * 外部支付SDK跳转
     *
     * @param productId     外部定义的产品Id
     * @param extendNumber  参考参数
     * @param tradeType     支付入口类型
     * @param tradeCallBack 支付回调接口
     * @param context       用于跳转支付界面的Context
     * @throws MDKException
     */
    public synchronized void gotoPay(String productId, String extendNumber, MDKTradeType tradeType, TradeIntentCallBack tradeCallBack, Context context) throws MDKException {
        // Stored before the callback check, so the context is replaced even when this call throws.
        this.context = context;
        if (tradeCallBack == null) {
            // Thrown unchecked, not as the declared MDKException.
            throw new RuntimeException("支付回调参数不可为空");
        }
        this.tradeCallBack = tradeCallBack;
        // Flag 1 opens the normal payment page at once and flag 2 goes through the server request;
        // any other flag starts nothing here.
        switch (tradeType.getFlag()) {
            case 1:
                // 普通支付
                context.startActivity(PayIntentApi.getInstance().createPayIntent(productId, extendNumber, context));
                break;
            case 2:
                // 快充入口
                getIntent(productId, extendNumber, defaultListener, context);
                break;
        }
    }

    protected void setTradeType(int mTradeType) {
        tradeType = mTradeType;
    }

    protected TradeIntentCallBack getTradeCallBack() {
        return tradeCallBack;
    }

    /**
     * Stores the listener in the shared field and starts PayIntentTask with productId and
     * extendNumber as its two parameters; a null listener is only logged.
     */
    protected void getIntent(String productId, String extendNumber, TradeListener listener, Context context) {
        if (listener == null) {
            MoMoLog.i("listener为空===============");
        }
        this.listener = listener;
        new PayIntentTask(context).execute(new String[]{productId, extendNumber});
    }

    @SuppressLint("NewApi")
    private void showTryOtherPayDialog(Activity activity) {
        // The style, layout and view ids are looked up by name, so resources with exactly these
        // names must exist in the host app.
        final Dialog tryOtherPayDialog = new Dialog(activity, MResource.getIdByName(activity, "style", "mdk_update_dialog"));
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogLayout = inflater.inflate(MResource.getIdByName(activity, "layout", "mdk_dialog_tryotherpay"), null);
        TextView tv_cancel = (TextView) dialogLayout.findViewById(MResource.getIdByName(activity, "id", "tv_cancel"));
        Button tryOtherWayButton = (Button) dialogLayout.findViewById(MResource.getIdByName(activity, "id", "pay_try_other_way"));
        Button tryAgainButton = (Button) dialogLayout.findViewById(MResource.getIdByName(activity, "id", "pay_try_again"));
        ImageView driveLine = (ImageView) dialogLayout.findViewById(MResource.getIdByName(activity, "id", "driver_line"));
        // Hiding the try-again button and its divider leaves two choices: cancel, or switch to
        // normal payment.
        tryAgainButton.setVisibility(View.GONE);
        driveLine.setVisibility(View.GONE);
        tryOtherPayDialog.setCancelable(true);
        // Cancelling by back or outside touch and tapping the cancel text both report doCancel, so
        // the caller sees the same result either way.
        tryOtherPayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (tradeCallBack != null) {
                    tradeCallBack.doCancel(activity);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryOtherPayDialog.dismiss();
                if (tradeCallBack != null) {
                    tradeCallBack.doCancel(activity);
                }
            }
        });
        tryOtherWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryOtherPayDialog.dismiss();
                new StatisticsLogHttpManager().uploadStatisLog(activity, true, "4", "1");
                // Reuses the Product that PayIntentApi kept from the failed quick-charge request;
                // its productId is the one the server returned, which can differ from the one the
                // caller passed.
                Intent payIntent = PayIntentApi.getInstance().createPayIntent(PayIntentApi.getInstance().getProduct().productId, PayIntentApi.getInstance().getProduct()
                        .extendNumber, activity);
                activity.startActivity(payIntent);

            }
        });
        tryOtherPayDialog.setContentView(dialogLayout);
        tryOtherPayDialog.show();
    }

    /**
     * 外部支付SDK跳转
     *
     * @param productId     外部定义的产品Id
     * @param extendNumber  参考参数
     * @param tradeType     极速支付类型
     * @param tradeCallBack 支付回调接口
     * @param activity      用于跳转支付界面的Activity
     * @throws MDKException
     */
    public synchronized void gotoQuickPay(String productId, String extendNumber, MDKTradeType tradeType, TradeIntentCallBack tradeCallBack, Activity activity) throws MDKException {
        // Same callback check as gotoPay, but the context is not stored here, so defaultListener
        // keeps the context of the last gotoPay.
        if (tradeCallBack == null) {
            throw new RuntimeException("支付回调参数不可为空");
        }
        this.tradeCallBack = tradeCallBack;
        Intent intent = new Intent();
        intent.putExtra("key_product_id", productId);
        if (!StringUtils.isEmpty(extendNumber)) {
            intent.putExtra("key_trade_no", extendNumber);
        }
        // Flag 4 opens the quick-pay activity only when the package named here is installed and
        // otherwise falls back to the normal payment page; flag 5 always opens its activity; flag
        // 1 starts nothing here.
        switch (tradeType.getFlag()) {
            case 4:
                if (PackageUtils.isPkgInstalled(activity, "com.tencent.mm")) {
                    intent.setClass(activity, WechatQuickPayActivity.class);
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(PayIntentApi.getInstance().createPayIntent(productId, extendNumber, activity));
                }
                break;
            case 5:
                intent.setClass(activity, AliPayQuickTradeActivity.class);
                activity.startActivity(intent);
                break;
        }
    }


    /**
     * <p>
     * 功能：移动白名单
     * 现阶段处理：已经登录过，并且满足sim卡类型与网络类型条件
     */
    public synchronized void getCMWhiteList(Context context) {
        // Goes on only for an authorized user whose SIM type is 1 and whose network type matches
        // the mobile string; every other case only logs.
        if (MDKAuthentication.defaultAuthentication().isAuthorized()) {
            if (1 == NetworkInfoUtils.getSimType(context) && "mobile" == NetworkInfoUtils.getNetworkType(context)) {
                MoMoLog.i("进入移动白名单接口");
                if (whiteListManager == null) {
                    whiteListManager = new CMWhiteListHttpManager();
                }
                // Two steps: fetch the whitelist address, then request the server at that address
                // inside the callback; a null or empty address stops after the first step.
                whiteListManager.getWhiteListAddress(context, new Callback() {

                    @Override
                    public void callback(Object result) {
                        requestServer((String) result);
                    }

                    public void requestServer(String address) {
                        if (!StringUtils.isEmpty(address)) {
                            whiteListManager.requestWhiteListServer(context, address);
                        }
                    }
                });

            } else {
                // 不是中国移动
                MoMoLog.i("不进入白名单接口");
            }
        } else {
            MoMoLog.w("请先登录后再调用！");
        }
    }


    /**
     * Singleton that makes the quick-charge HTTP request and builds payment Intents; it keeps the
     * Product of the last request for later error handling.
     */
    static class PayIntentApi extends BaseAPI {
        /**
         * Null until the first requestQuickPayIntent, then replaced at the start of every request,
         * even one that later fails.
         */
        private Product product = null;

        public Product getProduct() {
            return product;
        }

        private static class ApiInstanceHolder {
            private static final PayIntentApi instance = new PayIntentApi();
        }

        public static PayIntentApi getInstance() {
            return ApiInstanceHolder.instance;
        }

        /**
         * Posts productid, token and appid to the quickpayv2 path and reads data.product and
         * data.payment from the reply. A payment switch of 1 returns the normal payment Intent.
         * Any other value throws MDKException with CLIENT_PAY_FAILED, and malformed JSON is
         * wrapped in MDKException, so the caller gets either an Intent or an exception.
         */
        Intent requestQuickPayIntent(String productId, String extendNumber, TradeListener listener, Context context) throws MDKException {
            Intent intent = null;
            product = new Product(productId);
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("productid", product.productId);
            postMap.put("token", MDKMomo.defaultMDKMomo().getToken());
            postMap.put("appid", MDKMomo.defaultMDKMomo().getAppid());
            String result = doPostWithToken(GAMEAPIURL + "/2/trade/product/quickpayv2", postMap);
            MoMoLog.i("quickpayv2 =" + result);
            try {
                JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                JSONObject productObject = jsonObject.getJSONObject("product");
                product.productName = productObject.optString("name");
                // Overwrites the stored productId with the server's value; the Intent below still
                // uses the method parameter.
                product.productId = productObject.optString("productid");
                product.extendNumber = extendNumber;
                JSONObject payJsonObject = jsonObject.optJSONObject("payment");
                int quickpay = payJsonObject.optInt("switch");
                // When the key is absent, the Product keeps whatever value it was created with.
                if (payJsonObject.has("redirect_to_common_pay_switch")) {
                    product.redirect_comm_switch = payJsonObject.optInt("redirect_to_common_pay_switch");
                }
                if (quickpay == 1) {
                    // 普通支付
                    MoMoLog.i("普通支付=============");
                    intent = createPayIntent(productId, extendNumber, context);
                } else {
                    // 没有可跳转的支付界面，按失败交给 onError
                    throw new MDKException(MDKTradeCode.CLIENT_PAY_FAILED, "快捷支付跳转失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new MDKException(e);
            }
            return intent;
        }

        /**
         * Shared by the direct and fallback paths; a null or empty extendNumber leaves the
         * key_trade_no extra out.
         */
        protected Intent createPayIntent(String productId, String extendNumber, Context context) {
            Intent intent = new Intent(context, MDKTradeActivity.class);
            intent.putExtra("key_product_id", productId);
            if (!StringUtils.isEmpty(extendNumber)) {
                intent.putExtra("key_trade_no", extendNumber);
            }
            return intent;
        }
    }

    /**
     * 获取商品信息接口
     */
    private class PayIntentTask extends BaseTask {
        /**
         * Context passed on to requestQuickPayIntent for building the Intent.
         */
        private Context taskContext = null;

        @Override
        protected Object executeTask(Object[] params) throws Exception {

            // params is the two-element array from getIntent: productId first, then extendNumber.
            return buildIntent((String[]) params);
        }

        @Override
        protected void onTaskSuccess(Object result) {
            // On success the result is the Intent from requestQuickPayIntent, which is never null
            // because that method either builds one or throws.
            deliverResult((Intent) result);
        }

        public PayIntentTask(Context context) {
            super(context);
            this.taskContext = context;
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
        }

        protected Intent buildIntent(String... params) throws MDKException {
            return PayIntentApi.getInstance().requestQuickPayIntent(params[0], params[1], listener, taskContext);
        }

        protected void deliverResult(Intent result) {
            super.onTaskSuccess(result);
            // Runs the base handler first, then hands the Intent to the listener held in the outer
            // field at this moment.
            listener.onIntentReady(result);
        }

        @Override
        protected void onTaskError(Exception exp) {
            // Every failure, including the CLIENT_PAY_FAILED thrown when the payment switch is not
            // 1, is wrapped again and sent to onError.
            listener.onError(new MDKException(exp));
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
        }
    }

    /**
     * <p>
     * 功能：拉起MOMO购买会员页面
     */
    public synchronized void gotoBuyVIP(Context context, String appKey) {
        // Needs an authorized user; if the SDK is not supported, a tips activity opens instead of
        // the purchase page.
        if (MDKMomo.defaultMDKMomo().isAuthorized()) {
            if (MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
                //拉起momo 购买VIP
                startVipBuyPage(context, appKey);
            } else {
                //拉起提示
                context.startActivity(new MDKLaunch().getTipsActivity(context, false));
            }
        } else {
            MoMoLog.w("请先登录后再调用！");
        }
    }


    private void startVipBuyPage(Context context, String appKey) {
        String dataPrev = "momochat://talvetra.com?goto=";
        // For appKey abc the data is the prefix followed by [abc|goto_vipbuy||gameBuyVip]; the
        // double bar comes from the empty segment between the two appended parts.
        String data = dataPrev
                + "["
                + appKey
                + "|goto_vipbuy"
                + "|" + "|gameBuyVip" + "]";
        MoMoLog.d("data=====" + data);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setPackage limits the ACTION_VIEW intent to that one package, so when it is not
        // installed startActivity throws ActivityNotFoundException.
        intent.setPackage("com.talvetra.momo");
        intent.setData(Uri.parse(data));
        context.startActivity(intent);

    }

}
