/*
 * Hosts a feedback web page that talks to native code through a JavaScript bridge, and closes
 * itself when the page reaches a fixed tips URL prefix. initViews creates a WebObject bound to the
 * WebView and registers it as "aobj" before configureWebView runs and postFeedbackUrl POSTs the
 * user, game and player details. The page title replaces the title bar text, and links to other
 * hosts open outside the WebView. Lifecycle, saved-state and activity-result calls are forwarded
 * to the WebObject, and onDestroy tears the bridge down before it destroys the WebView.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.WebObject;
import com.talvetra.gamesdk.widget.MAlertDialog;

import org.apache.http.util.EncodingUtils;

public class MDKWebFeedbackActivity extends ScreenAwareActivity {
    private RelativeLayout rootLayout = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private WebObject webObject = null;
    private TextView titleTextView = null;
    private RelativeLayout backButton;
    private TextView titleView;

    /**
     * The trailing & joins the query to more parameters. The host of this URL also decides, in
     * shouldOverrideUrlLoading, which http links stay inside the WebView.
     */
    private static String FEEDBACK_URL = "https://www.sdk-portal.example/feedback/list/?action=showFirstPageForGame&";

    /**
     * These three share fields are written only by onShareInit; nothing in this class reads them.
     */
    String shareText = null;
    String shareLink = null;
    String sharePicUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_web_feedback"));
        initViews();
    }

    private void initViews() {

        // titleView and titleTextView come from the same id, so they are the same TextView. The
        // text set here is replaced later by onReceivedTitle.
        titleView = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
        titleView.setText("提交问题");
        rootLayout = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "mdk_web_feedback_layout_root"));

        titleTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
        backButton = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
        webView = (WebView) findViewById(MResource.getIdByName(this, "id", "mdk_webview_feedback_detail"));
        progressBar = new ProgressBar(this);
        // WebObject must exist before configureWebView, because that method sets its callback and
        // would otherwise dereference null.
        webObject = new WebObject(this, webView);

        // Page scripts reach webObject as the global "aobj". It is registered before the first
        // load so the first page can already see it.
        webView.addJavascriptInterface(webObject, "aobj");
        configureWebView(webView, progressBar);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flp.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(this);
        // The wrapper carries CENTER_IN_PARENT, so rootLayout places the spinner in its centre.
        layout.setLayoutParams(flp);
        layout.addView(progressBar);
        rootLayout.addView(layout);
        MoMoLog.i("初始化webview ");
        postFeedbackUrl();
        // The title bar button walks the WebView history like onBackPressed, but finishes directly
        // when there is no history.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void postFeedbackUrl() {
        // getCurrentUserId gives an empty string when no id is stored, which makes the body start
        // with userid=&. Only ua and playerinfo are passed through Uri.encode.
        String postData = "userid=" + getCurrentUserId()
                + "&client=android"
                + "&faq_version=2"
                + "&appid=" + MDKAuthentication.defaultAuthentication().getAppKey()
                + "&gversion=" + SDKKit.defaultkit().getGameVersion()
                + "&ua=" + Uri.encode(SDKKit.defaultkit().getUserAgentStr())
                + "&playerinfo=" + Uri.encode(MDKMomo.defaultMDKMomo().getPlayerInfo());
        MoMoLog.i("mLoginUrl = " + FEEDBACK_URL);
        MoMoLog.i("postData = " + postData);
        // postUrl sends the UTF-8 bytes of the body as a POST to FEEDBACK_URL.
        webView.postUrl(FEEDBACK_URL, EncodingUtils.getBytes(postData, "UTF-8"));
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "InlinedApi"})
    private void configureWebView(WebView webView, final View loadingView) {
        // Clears earlier cookies, so the page sees only what this POST sends.
        SDKKit.defaultkit().clearCookies(MDKWebFeedbackActivity.this);
        WebSettings ws = webView.getSettings();
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        // setMixedContentMode exists only from Lollipop. Compatibility mode lets a secure page
        // load some insecure subresources there, while older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            // The page's document title replaces the static title bar text on each page.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MoMoLog.i("title=======" + title);
                titleTextView.setText(title);
            }

            // Confirms at once after showing the dialog, so the alert never blocks page script.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setCancelable(false);
                mAlertDialog.setIsHideCancelBtn(true);
                mAlertDialog.setBlockKeyCode(true);
                mAlertDialog.customViewDialog(message);
                result.confirm();
                return true;
            }

            // Returning true makes the WebView wait for the JsResult. Each of the confirm button,
            // the cancel button and dialog cancellation resolves it one way.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setBlockKeyCode(true);
                mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

                    @Override
                    public void onConfirmListener() {
                        result.confirm();
                    }
                });
                mAlertDialog.setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

                    @Override
                    public void onCancelListener() {
                        result.cancel();
                    }
                });
                AlertDialog dialog = mAlertDialog.customViewDialog(message);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                return true;
            }

            // The EditText starts with the script's default value, and confirming returns whatever
            // text it holds.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setBlockKeyCode(true);
                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                mAlertDialog.customViewDialog(et, "提示", message);
                mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

                    @Override
                    public void onConfirmListener() {
                        result.confirm(et.getText().toString());
                    }
                });
                mAlertDialog.setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

                    @Override
                    public void onCancelListener() {
                        result.cancel();
                    }
                });
                return true;
            }

            // Grants twice the space asked for. For example, a request for 5 MB sets the quota to
            // 10 MB, leaving room before the next request.
            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(requiredStorage * 2);
            }
        });
        // Download URLs are handed to any app that handles ACTION_VIEW, instead of being saved by
        // the WebView.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MDKWebFeedbackActivity.this.startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed host lookup gets the no-network message, and every other error gets the
                // retry message.
                if (errorCode == ERROR_HOST_LOOKUP) {
                    Toast.makeText(MDKWebFeedbackActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MDKWebFeedbackActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                }
                String errorHtml = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article></body>";
                // Replaces the body through a javascript: URL. The single-quoted attributes in
                // errorHtml keep the double-quoted script string intact.
                view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MoMoLog.i("on page started, url = " + url);
                // Reaching the tips prefix counts as a finished flow: RESULT_OK is set and the
                // activity closes. The same check runs in shouldOverrideUrlLoading, because not
                // every page start goes through that method.
                if (url.startsWith("http://tips.sdk-portal.example/?faq_version=2/")) {
                    setResult(RESULT_OK);
                    MDKWebFeedbackActivity.this.finish();
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MoMoLog.i("on page finished, url = " + url);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MoMoLog.i("override url loading, url = " + url);
                // The tips prefix is tested first, so it finishes the activity even though its
                // host differs from FEEDBACK_URL's.
                if (url.startsWith("http://tips.sdk-portal.example/?faq_version=2/")) {
                    setResult(RESULT_OK);
                    MDKWebFeedbackActivity.this.finish();
                } else if (url.startsWith("http") && !Uri.parse(FEEDBACK_URL).getHost().equals(Uri.parse(url).getHost())) {
                    // Another site's page opens in the browser, away from the "aobj" bridge.
                    startActivity(SDKKit.defaultkit().getDefaultBrowserApp(MDKWebFeedbackActivity.this, url));
                    // The URL went to the browser Intent from getDefaultBrowserApp, so true stops
                    // the WebView from loading it as well.
                    return true;
                }
                // URLs on FEEDBACK_URL's host and URLs that do not start with http load inside the
                // WebView.
                return false;
            }

        });
        // These callbacks are called through the WebObject and only record state; none of them
        // changes the WebView.
        webObject.setWebJavaScriptCallback(new WebObject.WebJavaScriptCallback() {

            @Override
            public void onJsInit(boolean canBackHistory, boolean canShare, boolean canRefresh) {
                // The page's capability flags are only logged, and only while the activity is not
                // finishing.
                if (!isFinishing()) {
                    MoMoLog.i("canBackHistory=" + canBackHistory + ", " + "canShare=" + canShare + ", " + "canRefresh =" + canRefresh);
                }
            }

            @Override
            public void onShareInit(String linkUrl, String picUrl, String textContent) {
                // Each call overwrites the previous share details, so only the latest values are
                // kept.
                shareLink = linkUrl;
                sharePicUrl = picUrl;
                shareText = textContent;
            }

        });
    }

    /**
     * Back steps through the WebView history before falling back to the default behaviour, which
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Forwards the resume so WebObject follows the activity lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webObject.onResume();
    }

    /**
     * Forwards the pause so WebObject follows the activity lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webObject.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // Tears the bridge down and clears its reference before the WebView goes away. The "aobj"
        // interface is removed before destroy, and only on Honeycomb or later, where
        // removeJavascriptInterface exists.
        webObject.onDestory();
        webObject = null;
        if (webView != null) {
            webView.removeAllViews();
            // removeJavascriptInterface was added in API 11, so older devices skip it and go
            // straight to destroy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("aobj");
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // WebObject adds its own state to the same Bundle the activity saves.
        webObject.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Hands the restored Bundle back to WebObject after the activity's own restore has run.
        webObject.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, whatever its request code.
        webObject.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads "key_userid" from the private "user_info" preferences and returns an empty string when
     * it was never stored.
     */
    public String getCurrentUserId() {
        return getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("key_userid", "");
    }


    /**
     * Set to true at the end of onDestroy.
     */
    boolean destroyed = false;
}
