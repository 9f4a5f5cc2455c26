/*
 * Keeps one announcement dialog for the whole SDK. Server code sets the switch, and
 * showAnnouncementWebWindow builds a dialog around a WebView that posts the login data to the
 * notice page; the page's aobj object can reload or close it. Cancelling with back or the page's
 * close button marks the notice as dismissed, so later show calls return early.
 * dismissAnnouncementWebWindow only tears the dialog down. The fields are shared between UI-thread
 * calls and the page's JavaScript calls.
 */
package com.talvetra.gamesdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;

/**
 * 登录前的游戏公告窗口。公告开关（notice_switch）为1时显示；用户关闭公告后不再显示，
 * 直到下一次登录调用 setNoticeDestory(false)。切到后台时关闭窗口，回到前台时再显示。
 */
public class AnnouncementWebWindowManeger {

    private static String url = "https://game.vendor.example/sdk/notice/index";

    private int noticeSwitch = 0;
    private boolean noticeDestory = false;
    private Activity activity;
    private Dialog mDialog;
    private WebView mWebView;

    private AnnouncementWebWindowManeger() {

    }

    private static class InstanceHolder {
        private static final AnnouncementWebWindowManeger INSTANCE = new AnnouncementWebWindowManeger();
    }

    public static AnnouncementWebWindowManeger defaultPopupWindow() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 服务器下发的公告开关，1为有公告
     */
    public void setNoticeSwitch(int noticeSwitch) {
        this.noticeSwitch = noticeSwitch;
    }

    /**
     * true 表示用户已关闭公告，不再显示
     */
    public void setNoticeDestory(boolean noticeDestory) {
        this.noticeDestory = noticeDestory;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void showAnnouncementWebWindow(Activity act) {
        // All four checks must pass, and the switch must be exactly 1, so 0 or any other value
        // shows nothing.
        if (noticeSwitch != 1 || noticeDestory || act == null || act.isFinishing()) {
            return;
        }
        // A dialog that is already showing is kept, so repeated calls do not stack windows.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // Kept for onWindowClose, which needs an activity to reach the UI thread.
        this.activity = act;
        mDialog = new Dialog(act, MResource.getIdByName(act, "style", "MDKDialogH5"));
        mDialog.setContentView(MResource.getIdByName(act, "layout", "mdk_announcement_layout"));
        mDialog.setCanceledOnTouchOutside(false);
        // Back cancels the dialog and so fires the listener below; a plain dismiss does not.
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 用户按返回键关闭公告
                noticeDestory = true;
            }
        });
        mWebView = (WebView) mDialog.findViewById(MResource.getIdByName(act, "id", "mdk_notice_webview"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page follows inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JSObject(), "aobj");
        loadUrl();
        mDialog.show();
        // The size is applied after show(). For example, a 1080x1920 screen gives a 918x1632
        // window, 85% in each direction.
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = dm.widthPixels * 85 / 100;
        params.height = dm.heightPixels * 85 / 100;
        mDialog.getWindow().setAttributes(params);
        MoMoLog.i("showAnnouncementWebWindow");
    }

    /**
     * 只关闭窗口，不改变“已关闭公告”的状态
     */
    public void dismissAnnouncementWebWindow() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mWebView = null;
    }

    private void loadUrl() {
        // The body carries the auth token, app key, game version and user agent, read again at
        // each load, so a reload sends the current values.
        String postData = "token=" + MDKAuthentication.defaultAuthentication().getAuthToken()
                + "&appid=" + MDKAuthentication.defaultAuthentication().getAppKey()
                + "&client=android"
                + "&gversion=" + SDKKit.defaultkit().getGameVersion()
                + "&ua=" + SDKKit.defaultkit().getUserAgentStr();
        mWebView.postUrl(url, postData.getBytes());
    }

    class JSObject {

        @JavascriptInterface
        public void reload() {
            // JavaScript interface calls arrive off the UI thread, so the WebView work is posted
            // to the WebView's own thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl();
                }
            });
        }

        /**
         * 公告页的关闭按钮
         */
        @JavascriptInterface
        public void onWindowClose(String nulString) {
            MoMoLog.i("notice windowclose");
            // Set before the dismiss is posted, so a show call in between already returns early.
            noticeDestory = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissAnnouncementWebWindow();
                }
            });
        }
    }
}
