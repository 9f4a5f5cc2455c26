/*
 * Shows a help detail page for one feedback issue in a WebView. onCreate builds the views, adds a
 * centered progress spinner over the page, and configures the WebView. It then POSTs the issue id,
 * app key, auth token, game version and user agent as a form body to the FAQ page. The WebView
 * clients map JavaScript alert, confirm and prompt onto MAlertDialog and hand downloads to an
 * external viewer. They show or hide the spinner as pages load and replace the page with a local
 * not-found message on load errors. Back steps through web history before closing.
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
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.MAlertDialog;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用户反馈详情界面
 */
public class MDKWebQuestionDetailActivity extends ScreenAwareActivity {
    private RelativeLayout rootLayout = null;
    private WebView webView = null;
    private TextView titleView;
    private RelativeLayout backButton;
    private ProgressBar progressBar = null;
    /**
     * The page postDetailRequest sends its form body to; it is static, so every instance shares
     * it.
     */
    private static String faqUrl = "https://www.vendor.example/feedback/list/?action=gameFaqDetail&faq_version=2";//FAQ详情H5
    /**
     * Null when the launching intent has no "id" extra; it is then sent as the text "null".
     */
    private String issueId = null;

    /**
     * Set in onDestroy; it is separate from the private flag of the same name in
     * ScreenAwareActivity, which isDestroyed reads.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Reads the "id" extra into issueId.
     */
    private void readIssueId() {
        issueId = getIntent().getStringExtra("id");
    }

    private void initViews() {
        // Must come first, because postDetailRequest below reads issueId.
        readIssueId();
        // Layout and view ids are looked up by name through MResource, so resources with these
        // exact names must exist.
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_webdetail"));
        rootLayout = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "mdk_feedback_detail_layout_root"));

        titleView = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
        // Title text meaning "user help".
        titleView.setText("用户帮助");

        webView = (WebView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "mdk_webview_detail"));

        backButton = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));

        // The spinner is created in code, not in the layout, and is the loading view whose
        // visibility the WebViewClient toggles.
        progressBar = new ProgressBar(this);
        // Settings and clients are installed before postDetailRequest, so the first load already
        // has JavaScript and the spinner callbacks.
        configureWebView(webView, progressBar);
        // The spinner is wrapped in a LinearLayout centered in the root RelativeLayout.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(relativeParams);
        linearLayout.addView(progressBar);
        rootLayout.addView(linearLayout);
        postDetailRequest();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 构造FAQ详情H5请求参数
     */
    private void postDetailRequest() {
        // Each value is URL-encoded, so an & or a space inside a token cannot split a field;
        // issueId "42" gives a body starting "&issue_id=42&appid=".
        String postData = "&issue_id=" + encodeParam(issueId) +
                "&appid=" + encodeParam(MDKAuthentication.defaultAuthentication().getAppKey()) +
                "&token=" + encodeParam(MDKAuthentication.defaultAuthentication().getAuthToken()) + "&gversion=" +
                encodeParam(SDKKit.defaultkit().getGameVersion()) + "&ua=" + encodeParam(SDKKit.defaultkit().getUserAgentStr());
        // A POST: the fields go in the request body as UTF-8 bytes, not in the URL.
        webView.postUrl(faqUrl, EncodingUtils.getBytes(postData, "UTF-8"));

    }

    /**
     * Null becomes the text "null" through String.valueOf; "a b&c" becomes "a+b%26c". If UTF-8
     * were unsupported, the raw text is returned.
     */
    private static String encodeParam(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private void configureWebView(WebView webView, final View loadingView) {
        WebSettings settings = webView.getSettings();
        // Every load goes to the network and ignores the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Also needed for the javascript: URL that onReceivedError loads.
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, this lets an HTTPS page load some HTTP resources that WebView
            // would otherwise block.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            // Left empty; the spinner follows page start and finish instead.
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            // The dialog has only a confirm button, cannot be cancelled and blocks keys.
            // result.confirm runs at once, so the script continues without waiting for the user.
            // Returning true keeps WebView from showing its own dialog.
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

            // The script waits for the user: the confirm button settles the result as confirm, and
            // the cancel button or cancelling the dialog settles it as cancel.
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

            // The answer is typed into a single-line EditText prefilled with defaultValue; confirm
            // returns the typed text, and cancel returns nothing.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setBlockKeyCode(true);
                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                mAlertDialog.customViewDialog(et,"提示",message);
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
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Any download the page starts is handed to an app that handles ACTION_VIEW for
                // the URL instead of being downloaded here.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // A host lookup failure shows a "network unavailable, please check" toast; any
                // other error shows "request failed, try again later".
                if (errorCode == ERROR_HOST_LOOKUP) {
                    Toast.makeText(MDKWebQuestionDetailActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MDKWebQuestionDetailActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                }

                // A not-found page listing possible causes; it uses only single quotes, so it fits
                // inside the double-quoted JavaScript string below.
                String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1>" +
                        "<ul style='text-align: left;'>" +
                        "<li>可能原因：</li>" +
                        "<li>此网页可能暂时出现故障</li>" +
                        "<li>输入的网址不正确</li>" +
                        "<li>没有网络信号或数据连接</li>" +
                        "</ul>" +
                        "</article></body>";
                // Replaces the body of the failed page in place instead of loading a new URL, then
                // hides the spinner.
                view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MoMoLog.i("on page started, url = " + url);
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

            // Returning false lets the WebView load every link itself, so navigation stays in this
            // activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MoMoLog.i("override url loading, url = " + url);
                return false;
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Steps back through the pages the WebView visited before leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
