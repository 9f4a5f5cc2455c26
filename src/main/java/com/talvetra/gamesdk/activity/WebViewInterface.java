/*
 * Bridge that exposes reload, goToMomoClient and gotoBro to page JavaScript and forwards each call
 * to a WebViewMethod.
 */
package com.talvetra.gamesdk.activity;

import android.webkit.JavascriptInterface;

class WebViewInterface {

    private WebViewMethod method;

    public WebViewInterface(WebViewMethod webViewMethod) {
        // Rejecting null here means the bridge methods never call a null delegate.
        if (webViewMethod == null) {
            throw new RuntimeException("=== 传入的IWebViewMethod不能为空 ===");
        }
        method = webViewMethod;
    }

    @JavascriptInterface
    public void reload() {
        method.reload();
    }

    @JavascriptInterface
    public void goToMomoClient(String jsonString) {
        method.goToMomoClient(jsonString);
    }


    @JavascriptInterface
    public void gotoBro(String jsonString) {
        method.gotoBro(jsonString);
    }
}
