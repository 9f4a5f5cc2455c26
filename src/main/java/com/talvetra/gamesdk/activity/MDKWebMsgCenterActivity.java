/*
 * Shows a message-center page in a WebView by POSTing the saved user id, game details and auth
 * token to a fixed message URL, with a centered spinner while pages load. The title-bar back
 * button and the back key step back through WebView history, but once a load has failed both close
 * the activity instead. A failed load is replaced by a local error page; for the message URL that
 * page calls reload() through the "aobj" JavaScript object, which clears the failure flag and
 * POSTs again. The object is built with this activity as its WebViewMethod, whose reload,
 * goToMomoClient and gotoBro callbacks are implemented here.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MDKWebMsgCenterActivity extends ScreenAwareActivity implements WebViewMethod {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Registered in initWebView under the name "aobj", the name the error page's reload script
     * calls.
     */
    private WebViewInterface jsInterface;

    /**
     * Parent layout that receives the loading spinner, added in code rather than from the layout
     * file.
     */
    private RelativeLayout msgCenterLayout;

    private RelativeLayout backButton;

    private TextView titleText;

    // Set after a load error so that back navigation closes the page instead of returning into history
    private boolean loadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and view ids are looked up by name through MResource at runtime, so each name
        // must exist in the app's resources.
        setContentView(MResource.getIdByName(this, "layout", "mdk_msgcenter_layout"));
        initViews();
    }

    private void initViews () {
        msgCenterLayout = (RelativeLayout) findViewById(MResource.getIdByName(MDKWebMsgCenterActivity.this, "id", "mdk_msg_center_layout"));
        backButton = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
        titleText = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
        titleText.setText("消息中心");
        webView = (WebView) findViewById(MResource.getIdByName(MDKWebMsgCenterActivity.this, "id", "mdk_msgcenter_webview"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same rule is repeated in onKeyDown, so change both together.
                if (webView.canGoBack() && !loadFailed) {
                    webView.goBack();

                } else {
                    finish();
                }
            }
        });
        initProgressBar();
        initWebView();
    }

    private void initProgressBar() {
        // The spinner is visible from creation and is only hidden when onPageFinished first fires.
        progressBar = new ProgressBar(MDKWebMsgCenterActivity.this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // One centered params object is passed both to the spinner and to its LinearLayout
        // wrapper.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout linearLayout = new LinearLayout(MDKWebMsgCenterActivity.this);
        linearLayout.addView(progressBar, params);
        msgCenterLayout.addView(linearLayout, params);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "InlinedApi"})
    private void initWebView() {
        // Cookies are cleared before loadMessagePage posts the first request at the end of this
        // method.
        SDKKit.defaultkit().clearCookies(MDKWebMsgCenterActivity.this);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        // No caching, so every load and every reload() goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        // setMixedContentMode exists only from API 21 (Lollipop), hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The flag is set and history cleared first, so from now on both back paths finish
                // the activity rather than returning to a page that failed.
                loadFailed = true;
                webView.clearHistory();
                webView.clearCache(true);

                MoMoLog.i(errorCode + "failingUrl========" + failingUrl);

                // Two cases: for the message URL itself the whole page is replaced and its retry
                // button calls reload() to POST again; for any other URL only the body is replaced
                // and the retry link simply points back at failingUrl.
                if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals("https://game.example/sdk/usercenter/message")) {

                    String bodyHead = "<head>"
                            + "<script type='text/javascript'> "
                            + "function reload() { window.aobj.reload();} </script></head>";

                    String bodyContent = "<body><article><h1 style='text-align: center;'>找不到网页</h1>" +
                            "<ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li>" +
                            "<li>输入的网址不正确</li><li>没有网络信号或数据连接</li>" +
                            "</ul></article>" +
                            "<input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'" +
                            "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  onclick='reload()' />" +
                            "</body>";

                    // A null base URL with failingUrl as the history URL, so the error page is
                    // recorded under the address that failed.
                    view.loadDataWithBaseURL(null, "<html>" + bodyHead + bodyContent + "</html>", "text/html", "utf-8", failingUrl);

                } else {
                    String data = "<body><article>" +
                            "<h1 style='text-align: center; margin:40px auto;'>找不到网页</h1>" +
                            "<ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li>" +
                            "</ul></article>" +
                            "<a href='" + escapeHtmlAttribute(failingUrl) + "' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' "
                            + "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a>"
                            + "</body>";

                    // The markup goes inside a double-quoted JavaScript string in a javascript:
                    // URL, so it must hold no unescaped double quote or backslash; that is why the
                    // markup uses single quotes and the URL is passed through escapeHtmlAttribute.
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                }

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView is made visible on every finished load, including the error page.
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        // The bridge is added and the client set before the first load, so the first page already
        // sees both.
        jsInterface = new WebViewInterface(this);
        webView.addJavascriptInterface(jsInterface, "aobj");
        loadMessagePage();

    }


    private void loadMessagePage() {

        // Only ua and token are URL-encoded; the other values are appended raw. With no saved user
        // id the body starts "userid=&client=android&faq_version=2&appid=...". isVerticalScreen
        // comes from ScreenAwareActivity.
        String postData = "userid=" + getSavedUserId()
                + "&client=android"
                + "&faq_version=2"
                + "&appid=" + MDKAuthentication.defaultAuthentication().getAppKey()
                + "&gversion=" + SDKKit.defaultkit().getGameVersion()
                + "&ua=" + Uri.encode(SDKKit.defaultkit().getUserAgentStr())
                + "&token=" + Uri.encode(MDKAuthentication.defaultAuthentication().getAuthToken())
                + "&isVerticalScreen=" + isVerticalScreen;

        MoMoLog.i("mLoginUrl = https://game.example/sdk/usercenter/message");
        // The form body is sent as UTF-8 bytes in a POST, not as query parameters.
        webView.postUrl("https://game.example/sdk/usercenter/message", EncodingUtils.getBytes(
                postData, "UTF-8"));
    }


    private String getSavedUserId() {
        // Returns "" when no id has been saved, which gives an empty userid field.
        return getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("key_userid", "");
    }

    /**
     * Escapes a value for the single-quoted href inside the double-quoted JavaScript string.
     * String.valueOf turns null into "null". Example: a'b"c becomes a&#39;b&quot;c. Control
     * characters below 0x20 and U+2028/U+2029, which end a JavaScript string line, become numeric
     * entities, so a tab becomes &#9;. A percent sign becomes &#37;, so no percent sequence
     * reaches the javascript: URL.
     */
    private static String escapeHtmlAttribute(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '\\': sb.append("&#92;"); break;
                case '%': sb.append("&#37;"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append("&#").append((int) c).append(';');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// Web视图返回上一层
        // The event is consumed only when stepping back in history; otherwise the default handling
        // runs and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && !loadFailed) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interface is removed before destroy(); removeJavascriptInterface exists only from
        // API 11 (Honeycomb).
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
    public void reload() {
        // Posting runs the reload on the WebView's UI thread whatever thread calls this method;
        // WebView methods must run there.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before posting again so back navigation through history
                // works once more.
                loadFailed = false;
                loadMessagePage();
            }
        });
    }

    @Override
    public void goToMomoClient(String message) {
        //message 是要跳转的参数
        MoMoLog.i("消息中心点击item  goToMomoClient ==== " + message);
        try {
            // message must be a JSON object; optString gives "" for a missing "url" or
            // "framename". Invalid JSON only prints a stack trace and does nothing.
            JSONObject jsonObject = new JSONObject(message);
            // If the client supports the SDK, its page is opened directly; otherwise a tips
            // activity from MDKLaunch is shown.
            if (MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
                gotoFlyPage(jsonObject.optString("url"), jsonObject.optString("framename"));

            } else {
                Intent it = new MDKLaunch().getTipsActivity(this, false);
                startActivity(it);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void  gotoBro(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            //消息中心跳浏览器
            String url = jsonObject.optString("url");
            // Nothing happens for a missing or empty url; after the browser is started, the drop
            // zone is hidden.
            if (!StringUtils.isEmpty(url)) {
                Intent intent = SDKKit.defaultkit().getDefaultBrowserApp(this, url);
                startActivity(intent);
                MsgManager.getDefaultMsgManager(this).hideDropzone();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 跳转动态页面
     */
    protected void gotoFlyPage(String url, String frameName) {
        //com.talvetra.momo.action.GAMECENTER 填写game的intent接收页面
        Intent intent = new Intent("com.talvetra.momo.action.GAMECENTER");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("key_params_string", getUrlParams(url, frameName));
        intent.putExtra("key_source","isFromGameSdk");
        startActivity(intent);
    }

    /**
     * 获取跳转到动态列表参数
     */
    protected String getUrlParams(String url, String frameName) {
        // Builds a JSON object and then URL-encodes it. Example: url "a b", frameName "f" gives
        // {"frameName":"f","url":"a b"}, which encodes to
        // %7B%22frameName%22%3A%22f%22%2C%22url%22%3A%22a+b%22%7D; URLEncoder writes a space as
        // '+'.
        JSONObject paramJSON = new JSONObject();
        try {
            paramJSON.put("frameName", frameName);
            paramJSON.put("url", url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramString = paramJSON.toString();
        try {
            paramString = URLEncoder.encode(paramString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, an empty string is passed rather than unencoded JSON.
            paramString = "";
        }

        return paramString;
    }

}
