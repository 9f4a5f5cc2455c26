/*
 * Shows an account-binding web page and reports how it ended to whoever started this activity.
 * initViews wires the title bar and hides the WebView behind a spinner, then configureWebView
 * installs the dialog, download and navigation handlers, and postBindUrl POSTs the session data to
 * the bind page. The page reports its outcome through a msg query parameter on a URL it navigates
 * to. close finishes with RESULT_CANCELED, while bind_success reaches onBindSuccess, whose confirm
 * dialog either returns the bind data as the activity result or, when fromOutSide is set, calls
 * WebUtil.sendBindSuccess. The WebView stays hidden until the first page finishes loading.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.MAlertDialog;

import org.apache.http.util.EncodingUtils;

public class MDKWebBindActivity extends ScreenAwareActivity {
    private RelativeLayout titleBar;
    private TextView titleView;
    /**
     * Copied from the launching Intent in initViews. It chooses how onBindSuccess delivers its
     * result: through setResult when false, through WebUtil.sendBindSuccess when true.
     */
    private boolean fromOutSide = false;
    private LinearLayout container = null;

    private WebView webView = null;
    private ProgressBar progressBar = null;

    /**
     * The POST target of postBindUrl. Only the pages served from here emit the msg=close and
     * msg=bind_success URLs that the navigation handlers react to.
     */
    private static String BIND_PAGE_URL = "https://game.sdk-portal.example/register/?action=bindPageV2";
    /**
     * Holds the last profile value taken from a bind_success URL. It stays empty, or keeps an
     * earlier value, when the URL has no profile parameter, and it is passed to
     * WebUtil.getBindSuccess on confirm.
     */
    String profile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view below are looked up by resource name through MResource, not by
        // generated R constants.
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_webview_bind"));
        initViews();
    }

    private void initViews() {
        // Falls back to false when the launcher did not set the extra, so the setResult path is
        // the default.
        fromOutSide = getIntent().getBooleanExtra("fromOutSide", false);
        container = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_activity_web_bind_rl"));

        titleBar = (RelativeLayout) findViewById(MResource.getIdByName(this, "id",
                "titlebar_back_btn"));

        // The title bar back button finishes without calling setResult, so the caller receives the
        // default RESULT_CANCELED.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MDKWebBindActivity.this.finish();
            }
        });

        webView = (WebView) findViewById(MResource.getIdByName(this, "id",
                "mdk_activity_web_bind_webview"));
        titleView = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
        titleView.setText("账号绑定");

        // The spinner is created in code and passed to configureWebView as loadingView, so the
        // page-start, page-finish and error callbacks can show and hide it.
        progressBar = new ProgressBar(this);
        configureWebView(webView, progressBar);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flp.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(this);
        layout.addView(progressBar, flp);
        container.addView(layout, flp);
        // The WebView stays hidden until onPageFinished makes it visible, so only the spinner
        // shows during the first load.
        webView.setVisibility(View.GONE);
        // This must run after configureWebView, so the clients are installed before the first
        // request can start or fail.
        postBindUrl();
    }

    private void postBindUrl() {
        // Builds a form-encoded body. Only the user agent is passed through Uri.encode, while the
        // token, app key and game version are inserted as they are.
        String postData = "token=" + MDKAuthentication.defaultAuthentication().getAuthToken()
                + "&appid=" + MDKAuthentication.defaultAuthentication().getAppKey() + "&client=android&fullscreen=1&gversion="
                + SDKKit.defaultkit().getGameVersion() + "&ua="
                + Uri.encode(SDKKit.defaultkit().getUserAgentStr());
        MoMoLog.i(postData);
        // postUrl sends the body as a POST, using the UTF-8 bytes of the string as the request
        // payload.
        webView.postUrl(BIND_PAGE_URL,
                EncodingUtils.getBytes(postData, "UTF-8"));
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private void configureWebView(WebView webView, final View loadingView) {
        // Clears earlier cookies before setup, so the page identifies the user only from the token
        // in the POST body.
        SDKKit.defaultkit().clearCookies(MDKWebBindActivity.this);
        WebSettings ws = webView.getSettings();
        // LOAD_NO_CACHE makes every load go to the network, so the bind page is never served from
        // a stale copy.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            // Progress is ignored; the spinner is driven only by page start, page finish and
            // errors.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            // Shows the alert in a dialog that cannot be cancelled and has no cancel button.
            // result.confirm() runs at once, so page script resumes without waiting for the user
            // to close it. Returning true stops the WebView from showing its own alert.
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

            // Returning true means the WebView waits for this JsResult to be resolved. The confirm
            // button, the cancel button and cancelling the dialog each resolve it exactly one way.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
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
                // customViewDialog returns the AlertDialog it built, which is needed here to
                // attach the cancel listener.
                AlertDialog dialog = mAlertDialog.customViewDialog(message);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                return true;
            }

            // The input starts with the page's defaultValue. The confirm button returns the typed
            // text to the script, and the cancel button cancels the prompt.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      final JsPromptResult result) {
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
        });
        // Downloads are not saved by the WebView; the URL is handed to whatever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MDKWebBindActivity.this.startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // ERROR_HOST_LOOKUP, a failed name lookup, gets the no-network message. Every
                // other error code gets the generic retry message.
                if (errorCode == ERROR_HOST_LOOKUP) {
                    Toast.makeText(MDKWebBindActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MDKWebBindActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                }
                String errorHtml = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article></body>";
                // Replaces the current document body through a javascript: URL. errorHtml uses
                // only single quotes so it can sit inside the double-quoted script string.
                view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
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
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    String msg = uri.getQueryParameter("msg");
                    // For example, a URL ending in ?msg=close cancels and finishes. A URL ending
                    // in ?msg=bind_success&gender=…&icon=…&profile=… goes to onBindSuccess. Any
                    // other msg value, or none, leaves the page loading normally.
                    if (msg != null && msg.equals("close")) {
                        MoMoLog.i("取消=========----");
                        setResult(RESULT_CANCELED);
                        MDKWebBindActivity.this.finish();
                    } else if (msg != null && msg.equals("bind_success")) {
                        onBindSuccess(uri);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MoMoLog.i("on page finished, url = " + url);
                // Runs on every finished page. The first one reveals the WebView that initViews
                // hid, and requestFocus lets the page take keyboard input.
                MDKWebBindActivity.this.webView.setVisibility(View.VISIBLE);
                MDKWebBindActivity.this.webView.requestFocus();
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MoMoLog.i("override url loading, url = " + url);
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    String msg = uri.getQueryParameter("msg");
                    if (msg != null && msg.equals("close")) {
                        MoMoLog.i("取消=========----");
                        setResult(RESULT_CANCELED);
                        MDKWebBindActivity.this.finish();
                        // Returning true stops the WebView from loading the signal URL itself.
                        return true;
                    } else if (msg != null && msg.equals("bind_success")) {
                        onBindSuccess(uri);
                        return true;
                    }
                }
                // Returning false lets the WebView load every URL that carries no recognised msg
                // value.
                return false;
            }
        });

    }

    /**
     * Reads gender, icon and profile from the signal URL, where any of them may be null, and keeps
     * the decoded profile in the field. It then shows a confirmation dialog that cannot be
     * cancelled, so the only way out is the confirm button, which delivers the result and
     * finishes.
     */
    private void onBindSuccess(Uri uri) {
        final String sex = uri.getQueryParameter("gender");
        final String icon = uri.getQueryParameter("icon");
        String pro = uri.getQueryParameter("profile");
        // getQueryParameter has already decoded it.
        if (pro != null) {
            profile = pro;
        }
        MoMoLog.i("mProfile=" + profile);

        MAlertDialog mAlertDialog = new MAlertDialog(webView.getContext());
        // Because setCancelable(false) blocks back and outside taps, the result below is always
        // delivered before the activity closes through this dialog.
        mAlertDialog.customViewDialog("您已绑定成功，请去陌陌客户端激活您的账号").setCancelable(false);
        mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

            @Override
            public void onConfirmListener() {
                // sex and icon were captured as final locals, but profile is read from the field
                // when the user confirms.
                Intent data = WebUtil.getBindSuccess(sex, icon, profile);
                if(!fromOutSide) {
                    MDKWebBindActivity.this.setResult(RESULT_OK, data);
                } else {
                    WebUtil.sendBindSuccess();
                }
                MDKWebBindActivity.this.finish();
            }
        });
    }

    /**
     * Back walks the WebView history first, and the activity closes only when there is no page
     * left to return to.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set to true once onDestroy has run.
     */
    boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
