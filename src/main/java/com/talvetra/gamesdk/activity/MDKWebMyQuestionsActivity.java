/*
 * Shows the player's question and feedback list in a WebView, loaded by POSTing app, sign, user
 * and player details to a fixed feedback URL. A WebObject bridge registered as "aobj" is given the
 * activity's resume, pause, destroy, saved-state and activity-result callbacks. A chrome client
 * shows JavaScript alert, confirm and prompt in MAlertDialog dialogs and copies the page title
 * into the title bar. A view client shows a spinner during loads, writes an error page on failure,
 * closes the activity on a fixed tips URL and opens http links to other hosts in the browser. The
 * back key steps through WebView history first; the title-bar back button always closes.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class MDKWebMyQuestionsActivity extends ScreenAwareActivity {
    private RelativeLayout backButton;
    private RelativeLayout questionLayout = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private WebObject jsObject = null;
    private TextView webTitleView = null;
    boolean destroyed = false;
    // Created once per process and reused for every request
    private static String cachedSign = null;

    /**
     * Besides being the POST target, its host decides in shouldOverrideUrlLoading which links stay
     * in the WebView.
     */
    private static String feedbackUrl = "https://site.example/feedback/list/?action=indexForGame&faq_version=2";
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_my_question"));
        initViews();
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
        // titleText and webTitleView come from the same view id, so onReceivedTitle later
        // overwrites this fixed title with the page title.
        titleText= (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
        titleText.setText("我的问题");
        questionLayout = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "mdk_activity_my_qustion_rl"));
        webTitleView = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
        webView = (WebView) findViewById(MResource.getIdByName(this, "id", "mdk_activity_my_questions_webview_pay"));
        progressBar = new ProgressBar(MDKWebMyQuestionsActivity.this);
        // The bridge and both clients are in place before loadQuestionsPage runs, so the first
        // page already uses them.
        jsObject = new WebObject(MDKWebMyQuestionsActivity.this, webView);
        webView.addJavascriptInterface(jsObject, "aobj");
        configureWebView(webView, progressBar);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout linearLayoutProgressBar = new LinearLayout(MDKWebMyQuestionsActivity.this);
        // The wrapper gets centered params and the spinner keeps its defaults; configureWebView
        // receives the spinner as loadingView.
        linearLayoutProgressBar.setLayoutParams(params);
        linearLayoutProgressBar.addView(progressBar);
        questionLayout.addView(linearLayoutProgressBar);

        //以post的方式加载反馈页面
        loadQuestionsPage();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadQuestionsPage() {
        // redirect_uri, ua and playerinfo are URL-encoded; appid, sign, momoid and gversion are
        // appended raw.
        String postData = "redirect_uri=" + Uri.encode(MDKAuthentication.defaultAuthentication().getRedirectUrl()) + "&appid=" + MDKAuthentication.defaultAuthentication().getAppKey()
                + "&sign=" + getSign()
                + "&faq_version=2"
                + "&client="
                + "android"
                + "&momoid="
                + MDKMomo.defaultMDKMomo().getCurrentUserId() + "&gversion=" + SDKKit.defaultkit().getGameVersion() + "&ua="
                + Uri.encode(SDKKit.defaultkit().getUserAgentStr())
                + "&playerinfo="
                + Uri.encode(MDKMomo.defaultMDKMomo().getPlayerInfo());

        MoMoLog.i(postData);
        webView.postUrl(feedbackUrl, EncodingUtils.getBytes(postData, "UTF-8"));

    }

    private String getSign() {
        // The sign is the time in milliseconds at the first call. Because the field is static,
        // every later load in the same process sends that same value: if the first call sees T,
        // all later calls return T too.
        if (cachedSign == null) {
            cachedSign = System.currentTimeMillis() + "";
        }
        return cachedSign;
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private void configureWebView(WebView webView, final View loadingView) {
        SDKKit.defaultkit().clearCookies(MDKWebMyQuestionsActivity.this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage,
                                                 long quota,
                                                 WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested size: a request for 5 MB sets the quota to 10 MB.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert shows only a confirm button, and result.confirm() runs at once, so the
                // page's script carries on without waiting for the tap.
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setCancelable(false);
                mAlertDialog.setIsHideCancelBtn(true);
                mAlertDialog.setBlockKeyCode(true);
                mAlertDialog.customViewDialog(message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setCancelable(false);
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

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                MoMoLog.i("onJsBeforeUnload======");
                // Logged, then the default WebChromeClient handling decides.
                return super.onJsBeforeUnload(view, url, message, result);
            }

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

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MoMoLog.i("title=======" + title);
                // Titles that look like an image name, such as "a.png", are replaced with a fixed
                // caption; all others are shown as they are.
                if (title.contains("jpg") || title.contains("png")) {
                    webTitleView.setText("意见反馈记录");

                } else {
                    webTitleView.setText(title);
                }
            }
        });
        // Downloads are not saved here; the URL is handed to any app that accepts ACTION_VIEW for
        // it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true); // 用于设置是否以概览模式加载页面。

        //设置缩小到屏幕
        webSettings.setUseWideViewPort(true);

        // setMixedContentMode exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // A failed host lookup gets the "network unavailable" toast; every other error
                // code gets the generic "request failed" toast.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    Toast.makeText(MDKWebMyQuestionsActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MDKWebMyQuestionsActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                }

                String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1>" +
                        "<ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li>" +
                        "<li>输入的网址不正确</li><li>没有网络信号或数据连接</li>" +
                        "</ul></article>" +
                        "</body>";

                // The markup sits inside a double-quoted JavaScript string, so it uses only single
                // quotes. Unlike the message center, this error page has no retry control.
                view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                // The spinner is hidden here directly instead of waiting for onPageFinished.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                MoMoLog.i("onLoadResource===========" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MoMoLog.i("on page started, url = " + url);
                // Reaching the tips URL prefix at page start closes the activity; the same prefix
                // is checked in shouldOverrideUrlLoading.
                if (url.startsWith("http://tips.example/?faq_version=2/")) {
                    finish();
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
                if (url.startsWith("http://tips.example/?faq_version=2/")) {
                    finish();
                } else if (url.startsWith("http") && !Uri.parse(feedbackUrl).getHost().equals(Uri.parse(url).getHost())) {
                    // Another site's page opens in the browser, away from the "aobj" bridge.
                    startActivity(SDKKit.defaultkit().getDefaultBrowserApp(MDKWebMyQuestionsActivity.this, url));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Stepping back through history comes before the default back action that closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        jsObject.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jsObject.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // The bridge is torn down and dropped first, then the WebView is destroyed, and the
        // activity's own teardown runs last.
        jsObject.onDestory();
        jsObject = null;

        if (webView != null) {
            webView.removeAllViews();
            // removeJavascriptInterface exists only from API 11 (Honeycomb).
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
        // The bridge saves its state into the same Bundle, after the activity's own state.
        jsObject.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        jsObject.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started on the page's behalf are passed on to the bridge.
        jsObject.onActivityResult(requestCode, resultCode, data);
    }

}
