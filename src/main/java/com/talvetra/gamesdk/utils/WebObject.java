/*
 * Bridges a WebView page and its hosting screen in both directions. Calls from the page arrive on
 * a WebView thread, parse their JSON there, and post the result to the activity's UI thread, where
 * the registered callback receives it. The screen forwards its lifecycle, saved state and activity
 * results the other way. After onDestory the bridge drops its references, and posted work checks
 * for them when it runs.
 */
package com.talvetra.gamesdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talvetra.gamesdk.log.MoMoLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JavaScript object "aobj" of the feedback and question pages. The page tells the screen
 * which title-bar actions it supports (init) and what to share (initShare); the screen hands its
 * lifecycle on to the WebView and its activity results to the page.
 */
public class WebObject {

    public interface WebJavaScriptCallback {
        void onJsInit(boolean canBackHistory, boolean canShare, boolean canRefresh);

        void onShareInit(String linkUrl, String picUrl, String textContent);
    }

    /**
     * Used only to reach the UI thread; it is null after onDestory, which turns the page's calls
     * into no-ops.
     */
    private Activity activity;

    private WebView webView;

    /**
     * May be set after the page has loaded, because the posted runnables read it when they run
     * rather than when the page calls.
     */
    private WebJavaScriptCallback callback;

    public WebObject(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setWebJavaScriptCallback(WebJavaScriptCallback callback) {
        this.callback = callback;
    }

    /**
     * Called by the page, e.g. aobj.init('{"canBackHistory":true,"canShare":false,"canRefresh":true}').
     */
    @JavascriptInterface
    public void init(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optBoolean gives false for a missing key, so an empty object "{}" turns every action
            // off.
            final boolean canBackHistory = jsonObject.optBoolean("canBackHistory");
            final boolean canShare = jsonObject.optBoolean("canShare");
            final boolean canRefresh = jsonObject.optBoolean("canRefresh");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onJsInit(canBackHistory, canShare, canRefresh);
                    }
                }
            });
        } catch (JSONException e) {
            // Malformed JSON is only logged and the callback is not called, so the screen keeps
            // its earlier state.
            MoMoLog.e(e);
        }
    }

    /**
     * Called by the page, e.g. aobj.initShare('{"linkUrl":"..","picUrl":"..","textContent":".."}').
     */
    @JavascriptInterface
    public void initShare(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives "" for a missing key, so the callback never receives null strings.
            final String linkUrl = jsonObject.optString("linkUrl");
            final String picUrl = jsonObject.optString("picUrl");
            final String textContent = jsonObject.optString("textContent");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onShareInit(linkUrl, picUrl, textContent);
                    }
                }
            });
        } catch (JSONException e) {
            MoMoLog.e(e);
        }
    }

    /**
     * Called by the page (window.aobj.reload()) to load it again.
     */
    @JavascriptInterface
    public void reload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // webView is null after onDestory, so a reload posted just before it does nothing.
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /**
     * Drops the screen, the WebView and the callback; later calls from the page do nothing.
     */
    public void onDestory() {
        callback = null;
        webView = null;
        activity = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        webView.saveState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        webView.restoreState(savedInstanceState);
    }

    /**
     * Hands the result to the page's onActivityResult(requestCode, resultCode), if it has one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes reach the page; the result Intent is not passed on. The guard means a
        // page without onActivityResult gets no script error.
        webView.loadUrl("javascript:if(window.onActivityResult){window.onActivityResult("
                + requestCode + "," + resultCode + ");}");
    }

    private void runOnUiThread(Runnable runnable) {
        // The field is copied once into a local, so a concurrent onDestory cannot null it between
        // the check and the call.
        Activity current = activity;
        if (current != null) {
            current.runOnUiThread(runnable);
        }
    }
}
