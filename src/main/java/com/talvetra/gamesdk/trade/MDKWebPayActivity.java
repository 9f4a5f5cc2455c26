/*
 * Runs a web payment in a WebView: the URL and order fields from the Intent are POSTed as form
 * parameters together with the user token. The page reports the outcome by calling
 * momoSdkAlipayCallback on the object exposed to script as aobj. That call records success or
 * failure and schedules a dispatch to TradeResultDispatcher after three seconds. Pressing back
 * cancels a pending dispatch and reports the recorded outcome at once, so paymentSuccess is the
 * state both paths share.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MDKWebPayActivity extends BaseTradeActivity {
    /**
     * Starts as the Intent's key_pay_url; onPageFinished then overwrites it with the URL of each
     * finished page.
     */
    private String payUrl = null;
    private String appId = null;
    private String token = null;
    private String productId = null;
    private String tradeNo = null;

    private RelativeLayout rootLayout = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    /**
     * Defaults to 0 when the extra is missing; compared with 2 when PaySuccessInfo is built.
     */
    private int payBinAccount = 0;

    /**
     * True until the first page after the POST finishes; onPageFinished then clears history once
     * and resets it, so later pages keep their history.
     */
    private boolean pendingHistoryClear = true;

    /**
     * Written by the script callback and read by the timer task and onBackPressed.
     */
    private boolean paymentSuccess = false; //是否支付成功
    /**
     * Holds only the most recently created Timer, and that is the one onBackPressed cancels.
     */
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews because postPayRequest reads the fields that initData
        // sets.
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    private void initData() {
        payUrl = this.getIntent().getStringExtra("key_pay_url");
        productId = this.getIntent().getStringExtra("key_product_id");
        appId = this.getIntent().getStringExtra("key_app_id");
        tradeNo = this.getIntent().getStringExtra("key_trade_no");
        payBinAccount = this.getIntent().getIntExtra("key_pay_bin_account", 0);
        // tradeNo is optional; a missing appId, payUrl or productId shows a toast and finishes.
        if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(payUrl) || StringUtils.isEmpty(productId)) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
        token = MDKMomo.defaultMDKMomo().getToken();

        paymentSuccess = false;
        MoMoLog.i("payUrl = " + payUrl + ",Product id = " + productId + ",App id = " + appId + ",mExternalTradeNo = " + tradeNo);
    }

    private void initViews() {
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_webpay"));
        rootLayout = (RelativeLayout) findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "layout_root"));
        webView = (WebView) findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "webview_pay"));

        //加载
        progressBar = new ProgressBar(this);
        configureWebView(webView, progressBar);
        MoMoLog.i("初始化成功之后=====");
        RelativeLayout.LayoutParams progressparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(progressparams);
        linearLayout.addView(progressBar);


        rootLayout.addView(linearLayout);

        // Both interfaces are added before postPayRequest, so they exist when the first page's
        // scripts run.
        webViewInterface = new WebViewInterface();
        webView.addJavascriptInterface(webViewInterface, "aobj");
        aliInterface = new AliJsInterface();
        webView.addJavascriptInterface(aliInterface, "ali");
        postPayRequest();
    }

    private void postPayRequest() {
        pendingHistoryClear = true;
        MoMoLog.i("进入方法======");
        // For appId 1, token t, productId p and no tradeNo the body is
        // appid=1&token=t&productid=p&app_trade_no=null&ua=..., because concatenation writes a
        // null field as null; only the user agent is URL-encoded.
        String param = "appid=" + appId + "&token=" + token + "&productid=" + productId + "&app_trade_no=" + tradeNo + "&ua=" + Uri.encode(SDKKit.defaultkit().getUserAgentStr());
        MoMoLog.i("PayUrl = " + payUrl);

        webView.postUrl(payUrl, EncodingUtils.getBytes(param, "base64"));
        MoMoLog.w("userAgent = " + webView.getSettings().getUserAgentString());
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "InlinedApi"})
    private void configureWebView(WebView webView, final View progressBar) {
        WebSettings webSettings = webView.getSettings();
        // With the cache off, every load goes to the network; the appended marker goes out in the
        // user agent of every request.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        String userAgentString = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgentString + " momoGameWebView");
        MoMoLog.i("userAgent = " + userAgentString + " momoGameWebView");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources; the setting
            // exists only from Lollipop.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        //支持下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whichever app handles ACTION_VIEW for the URL instead of
                // being saved by the WebView.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Host lookup failures add a network toast. Every error then replaces the body
                // with a fixed not-found message through a javascript: URL, and because
                // progressBar is always the one created in initViews, the retry toast always
                // shows.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    Toast.makeText(MDKWebPayActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
                }
                String data = "<body><article>" +
                        "<h1 style='text-align: center;'>找不到网页</h1>" +
                        "<ul style='text-align: left;'>" +
                        "<li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li>" +
                        "</ul>" +
                        "</article>" +
                        "</body>";
                view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                if (progressBar != null) {
                    Toast.makeText(MDKWebPayActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MoMoLog.i("on page finished, url = " + url);
                // The first finished page after the POST clears the history, so entries from
                // earlier loads are dropped.
                if (true == MDKWebPayActivity.this.pendingHistoryClear) {
                    MDKWebPayActivity.this.webView.clearHistory();
                    MDKWebPayActivity.this.pendingHistoryClear = false;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                payUrl = url;
            }

        });

    }

    /**
     * Both branches wait 3000 ms on a daemon Timer before dispatching. Success sends
     * CLIENT_PAY_SUCCESS with product_id and the optional trade number; failure sends
     * CLIENT_PAY_FAILED_WEB with an error message. The task runs on the Timer's own thread, not
     * the UI thread.
     */
    private void scheduleResultCallback() {
        if (paymentSuccess) {
            //支付成功
            MoMoLog.i("网页支付成功=======");
            timer = new Timer(true);
            TimerTask task = new TimerTask() {
                public void run() {
                    if (MDKWebPayActivity.this != null) {
                        Intent intent = new Intent();
                        intent.putExtra("product_id", productId);
                        if (!StringUtils.isEmpty(tradeNo)) {
                            intent.putExtra(MDKTradeCode.TRADE_EXTENDNUMBER, tradeNo);
                        }
                        TradeResultDispatcher.getInstance().dispatchPaySuccess(MDKWebPayActivity.this, new PaySuccessInfo(MDKTradeCode.CLIENT_PAY_SUCCESS, intent, payBinAccount == 2, null));
                    }

                }
            };
            timer.schedule(task, 3000);
        } else {
            MoMoLog.i("网页支付失败======");
            //支付失败
            timer = new Timer(true);
            TimerTask task = new TimerTask() {
                public void run() {
                    if (MDKWebPayActivity.this != null) {
                        Intent intent = new Intent();
                        intent.putExtra(MDKTradeCode.TRADE_ERROR_MSG, "网页支付失败");
                        TradeResultDispatcher.getInstance().dispatchPayFail(MDKTradeCode.CLIENT_PAY_FAILED_WEB, intent, MDKWebPayActivity.this);
                    }
                }
            };
            timer.schedule(task, 3000);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDestroy() {
        super.onDestroy();
        // removeJavascriptInterface exists from API 11, hence the version check; only aobj is
        // removed before destroy, and the field is nulled afterwards.
        if (webView != null) {
            webView.removeAllViews();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("aobj");
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling stops a dispatch still waiting in the 3000 ms delay; a dispatch that has
        // already run is not undone.
        if (timer != null) {
            timer.cancel();
        }
        // super.onBackPressed is not called, so the default back handling does not run and the
        // WebView does not step back through its pages.
        if (!paymentSuccess) {
            //处理失败回调
            MoMoLog.i("返回键网页支付失败");
            Intent intent = new Intent();
            intent.putExtra(MDKTradeCode.TRADE_ERROR_MSG, "网页支付失败");
            TradeResultDispatcher.getInstance().dispatchPayFail(MDKTradeCode.CLIENT_PAY_FAILED_WEB, intent, MDKWebPayActivity.this);
        } else {
            //处理成功回调
            MoMoLog.i("返回键网页支付成功");
            Intent intent = new Intent();
            intent.putExtra("product_id", productId);
            if (!StringUtils.isEmpty(tradeNo)) {
                intent.putExtra(MDKTradeCode.TRADE_EXTENDNUMBER, tradeNo);
            }
            // The success result here uses code 2, the value of CLIENT_PAY_PAYING, while the timed
            // path uses CLIENT_PAY_SUCCESS.
            TradeResultDispatcher.getInstance().dispatchPaySuccess(MDKWebPayActivity.this, new PaySuccessInfo(2, intent, payBinAccount == 2, null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful auth result is handed to bindAccountDialog before the base handling runs.
        if (requestCode == MDKMomo.REQUEST_AUHT && resultCode == RESULT_OK) {// 绑定账号
            bindAccountDialog.bindWithToken(data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 支付宝JavaScriptInterface
     */
    private AliJsInterface aliInterface;

    /**
     * Registered as ali, but it declares no methods, so page script finds nothing it can call on
     * it.
     */
    class AliJsInterface {
    }

    /**
     * WebView JavaScriptInterface
     */
    private WebViewInterface webViewInterface;

    class WebViewInterface {

        // 支付宝支付回调适配
        @JavascriptInterface
        public void momoSdkAlipayCallback(String json) {
            // Null or empty input is ignored and schedules nothing. Any result other than success,
            // including a missing one, counts as failure, and malformed JSON keeps the earlier
            // paymentSuccess but still schedules a callback. Script calls arrive on a WebView
            // thread, not the UI thread.
            if (!StringUtils.isEmpty(json)) {
                //JSON转化
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Object result = jsonObject.opt("result");
                    if ("success".equals(result)) {
                        //支付成功
                        paymentSuccess = true;
                    } else {
                        //支付失败
                        paymentSuccess = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //进行回调设置
                scheduleResultCallback();
            }
        }

    }
}
